/*
 * Exercises each PersonDao method, inherited from HibernateDaoImpl, on the three seeded rows.
 * Values are read back through nameInDatabase, which flushes and clears the session so the check
 * sees what reached the database rather than an object cached in the session. The assertions pin
 * down behavior the DAO is expected to have: positional parameters filled in argument order,
 * counts accepted with or without a select prefix, fuzzy conditions matching strings by
 * case-insensitive substring, and isUnique treating an unchanged value as unique.
 */
package com.dalrivo.common.persist.impl;

import static org.junit.Assert.*;

import com.dalrivo.example.Person;
import com.dalrivo.example.PersonDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.ReplicationMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class HibernateDaoImplTest extends PersonRowsTest {
    @Resource
    private PersonDao dao;

    /**
     * Flush and clear make get read the row from the database; the final clear leaves no managed
     * copy, so a later update of a detached object with the same id does not clash.
     */
    private String nameInDatabase(Long id) {
        dao.flushSession();
        dao.clearSession();
        String name = dao.get(id).getName();
        dao.clearSession();
        return name;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    @Test
    public void writing() {
        // save returns the generated id, used from here on to reread the row.
        Long id = dao.save(new Person("dan", 20));
        assertEquals("save 返回主键", "dan", nameInDatabase(id));

        Person detached = new Person("dan2", 21);
        detached.setId(id);
        dao.update(detached);
        assertEquals("update 写入", "dan2", nameInDatabase(id));
        detached.setName("dan3");
        dao.merge(detached);
        assertEquals("merge 写入", "dan3", nameInDatabase(id));
        detached.setName("dan4");
        dao.saveOrUpdate(detached);
        assertEquals("saveOrUpdate 更新", "dan4", nameInDatabase(id));

        Person eve = new Person("eve", 22), fay = new Person("fay", 23), gus = new Person("gus", 24);
        dao.saveOrUpdateAll(Arrays.asList(eve, fay));
        dao.persist(gus);
        Person copy = new Person("cy2", 42);
        copy.setId(cy.getId());
        // OVERWRITE replaces the stored cy row with the copy's values under the same id.
        dao.replicate(copy, ReplicationMode.OVERWRITE);
        assertEquals("saveOrUpdateAll 插入", "fay", nameInDatabase(fay.getId()));
        assertEquals("persist 插入", "gus", nameInDatabase(gus.getId()));
        assertEquals("replicate 覆盖", "cy2", nameInDatabase(cy.getId()));
        // The three seeded rows plus dan, eve, fay and gus give 7, returned as an Integer.
        assertEquals("总数", Integer.valueOf(7), dao.count());

        Person loaded = dao.get(ann.getId());
        // After evict the object is no longer managed, so the name change below is never flushed
        // and the row keeps ann.
        dao.evict(loaded);
        loaded.setName("changed");
        assertEquals("evict 后修改不写入", "ann", nameInDatabase(ann.getId()));
    }

    @Test
    public void deleting() {
        // Rows are removed by entity, by id and then by an id array, with a flush before each read
        // so the deletes have reached the database.
        dao.delete(ann);
        dao.delete(bob.getId());
        dao.flushSession();
        assertEquals("剩余", Collections.singletonList("cy"), names(dao.loadAll()));
        dao.delete(new Long[] { cy.getId() });
        dao.flushSession();
        assertEquals("全部删除", Integer.valueOf(0), dao.count());
    }

    @Test
    public void readingById() {
        assertEquals("get", "ann", dao.get(ann.getId()).getName());
        assertEquals("get(ids)", 2, dao.get(new Long[] { ann.getId(), cy.getId() }).size());
        // Clearing drops the instances loaded above, so load has to fetch bob from the database.
        dao.clearSession();
        assertEquals("load", "bob", dao.load(bob.getId()).getName());
        assertEquals("findById", "cy", dao.findById(Person.class, cy.getId()).getName());
        // A HibernateDaoImpl built directly from the session factory and entity class is expected
        // to work without a subclass.
        HibernateDaoImpl<Person, Long> plain = new HibernateDaoImpl<Person, Long>(sessionFactory, Person.class);
        assertEquals("无子类的 DAO", "ann", plain.get(ann.getId()).getName());
    }

    @Test
    public void loadingAll() {
        assertEquals("loadAll", 3, dao.loadAll().size());
        assertEquals("loadAll(Map)", Collections.singletonList("bob"), names(dao.loadAll(map("name", "bob"))));
        // An offset of 1 over three rows leaves two.
        assertEquals("loadAll 偏移", 2, dao.loadAll(1, 10).size());
        assertEquals("loadAll(Map) 分页按条件",
                Collections.singletonList("bob"), names(dao.loadAll(map("name", "bob"), 0, 10)));
    }

    @Test
    public void byProperty() {
        assertEquals("loadByProperty", 2, dao.loadByProperty("age", 30).size());
        assertEquals("loadByPropertyUnique", Integer.valueOf(41), dao.loadByPropertyUnique("name", "cy").getAge());
        // The two age-30 rows minus an offset of 1 leave one.
        assertEquals("分页 loadByProperty", 1, dao.loadByProperty("age", 30, 1, 10).size());
    }

    @Test
    public void hql() {
        // The first argument binds the first ?, so age 30 and name bob select only bob.
        List<Person> byPosition = dao.findByHql("from Person where age = ? and name = ?", 30, "bob");
        assertEquals("位置参数从 0 开始", Collections.singletonList("bob"), names(byPosition));
        List<Person> byName = dao.findByHql("from Person where age = :age", map("age", 30));
        assertEquals("命名参数", 2, byName.size());
        List<Person> page = dao.findByHql("from Person where age = ? order by name", 1, 1, new Object[] { 30 });
        assertEquals("分页位置参数", Collections.singletonList("bob"), names(page));
        // All three rows have age above 0; in name order that is ann, bob, cy, and offset 1 with
        // two rows gives bob and cy.
        List<Person> namedPage = dao.findByHql("from Person where age > :age order by name", map("age", 0), 1, 2);
        assertEquals("分页命名参数", Arrays.asList("bob", "cy"), names(namedPage));
    }

    @Test
    public void counting() {
        assertEquals("count()", Integer.valueOf(3), dao.count());
        // Both forms of the query, with and without the select count(*) prefix, are expected to
        // count the same two rows.
        assertEquals("无前缀", Integer.valueOf(2), dao.count("from Person where age = ?", 30));
        assertEquals("有前缀", Integer.valueOf(2), dao.count("select count(*) from Person where age = ?", 30));
        assertEquals("命名参数", Integer.valueOf(1), dao.count("from Person where name = :name", map("name", "cy")));
    }

    @Test
    public void criteria() {
        DetachedCriteria all = DetachedCriteria.forClass(Person.class).addOrder(Order.asc("name"));
        assertEquals("不分页", Arrays.asList("ann", "bob", "cy"), names(dao.<Person>findByCriteria(all)));
        DetachedCriteria age30 = DetachedCriteria.forClass(Person.class).add(Restrictions.eq("age", 30));
        assertEquals("分页", 1, dao.findByCriteria(age30, 1, 1).size());

        assertEquals("findByCondition", 2, dao.findByCondition(Person.class, map("age", 30)).size());
        List<Order> byNameDesc = Collections.singletonList(Order.desc("name"));
        assertEquals("findByCondition 排序", Arrays.asList("bob", "ann"),
                names(dao.findByCondition(Person.class, map("age", 30), byNameDesc)));
        assertEquals("findUniqueByCondition", "cy", dao.findUniqueByCondition(Person.class, map("name", "cy")).getName());
        assertNull("findUniqueByCondition 无结果", dao.findUniqueByCondition(Person.class, map("name", "zed")));
    }

    @Test
    public void obscureCondition() {
        List<Order> byName = Collections.singletonList(Order.asc("name"));
        // String values match as a case-insensitive substring: of ann, bob and cy only ann
        // contains an n.
        assertEquals("字符串忽略大小写包含", Collections.singletonList("ann"),
                names(dao.findObscureByCondition(Person.class, map("name", "N"), byName)));
        // A non-string value still needs an exact match, so age 30 gives ann and bob.
        assertEquals("非字符串相等", Arrays.asList("ann", "bob"),
                names(dao.findObscureByCondition(Person.class, map("age", 30), byName)));
    }

    @Test
    public void uniqueAndExist() {
        // The expected rule: a new value counts as unique when it equals the old one ignoring
        // case, or when no row holds it yet; bob is taken, so renaming ann to bob is not unique.
        assertTrue("改名为未占用的值", dao.isUnique("name", "dan", "ann"));
        assertTrue("新行", dao.isUnique("name", "dan", null));
        assertFalse("已被占用", dao.isUnique("name", "bob", "ann"));
        assertTrue("未改变", dao.isUnique("name", "bob", "bob"));
        assertTrue("只改大小写", dao.isUnique("name", "BOB", "bob"));
        assertTrue("isExist", dao.isExist("name", "cy"));
        assertFalse("isExist 不存在", dao.isExist("name", "zed"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void saveOrUpdateAllRefusesEmpty() {
        // An empty collection is expected to be refused with IllegalArgumentException.
        dao.saveOrUpdateAll(new ArrayList<Person>());
    }
}
