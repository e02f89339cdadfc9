/*
 * Exercises each IEntityDao method against the three seeded rows, reading through the DAO after
 * flushing and clearing the session so results come from the database. Writes, deletes and counts
 * are checked in sequence within one test, so later assertions depend on the earlier steps.
 */
package com.dalrivo.common.persist.impl;

import static org.junit.Assert.*;

import com.dalrivo.common.persist.Condition;
import com.dalrivo.common.persist.IEntityDao;
import com.dalrivo.common.persist.Sort;
import com.dalrivo.example.Person;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.criterion.Order;
import org.junit.Test;

public class EntityDaoImplTest extends PersonRowsTest {
    @Resource
    private IEntityDao dao;

    private static Condition condition(String key, Object value) {
        Condition condition = new Condition();
        condition.put(key, value);
        return condition;
    }

    private static Sort sortByName() {
        Sort sort = new Sort();
        sort.add(Order.asc("name"));
        return sort;
    }

    @Test
    public void writingAndDeleting() {
        Person dan = new Person("dan", 20), eve = new Person("eve", 22);
        dao.save(dan);
        dao.save(Arrays.asList(eve));
        // A second object carrying dan's id acts as a detached copy to be passed to update.
        Person detached = new Person("dan2", 21);
        detached.setId(dan.getId());
        // Clearing first keeps the session from already holding dan, since updating another
        // instance with the same id would clash with it.
        flushAndClear();
        dao.update(detached);
        flushAndClear();
        assertEquals("update 写入", "dan2", dao.findOne(Person.class, dan.getId()).getName());

        dao.delete(Person.class, ann.getId());
        dao.delete(dao.findOne(Person.class, bob.getId()));
        flushAndClear();
        // After ann and bob are removed, the seeded cy remains along with dan2 and eve, sorted by
        // name.
        assertEquals("剩余", Arrays.asList("cy", "dan2", "eve"), names(dao.find(Person.class, null, sortByName())));
        // subList(0, 1) deletes whichever row findAll returns first, so of three rows two remain.
        dao.delete(dao.findAll(Person.class).subList(0, 1));
        assertEquals("delete(iterable)", 2, dao.count(Person.class));
        dao.deleteAll(Person.class);
        assertEquals("deleteAll", 0, dao.count(Person.class));
    }

    @Test
    public void readingAndCounting() {
        assertEquals("findOne(id)", "bob", dao.findOne(Person.class, bob.getId()).getName());
        // No row has id -1, so findOne by id yields null.
        assertNull("findOne(id) 无结果", dao.findOne(Person.class, -1L));
        assertEquals("findAll", 3, dao.findAll(Person.class).size());
        assertEquals("count", 3, dao.count(Person.class));
        // ann and bob are both 30, cy is 41.
        assertEquals("count(condition)", 2, dao.count(Person.class, condition("age", 30)));
    }

    @Test
    public void conditionQueries() {
        Condition age30 = condition("age", 30);
        Sort byNameDesc = new Sort();
        byNameDesc.add(Order.desc("name"));
        assertEquals("排序", Arrays.asList("bob", "ann"), names(dao.find(Person.class, age30, byNameDesc)));
        // Sorted by name the rows are ann, bob, cy; offset 1 with one row leaves bob.
        assertEquals("偏移和条数", Arrays.asList("bob"), names(dao.find(Person.class, new Condition(), sortByName(), 1, 1)));
        // -1 and 0 turn off the offset and the limit, so all three rows come back.
        assertEquals("无偏移无限制", 3, dao.find(Person.class, new Condition(), sortByName(), -1, 0).size());
        // The age-30 matches are ann and bob; skipping one leaves a single row even with a limit
        // of 5.
        assertEquals("无排序分页", 1, dao.find(Person.class, age30, 1, 5).size());
        assertEquals("findOne(condition)", "cy", dao.findOne(Person.class, condition("name", "cy")).getName());
        assertNull("findOne(condition) 无结果", dao.findOne(Person.class, condition("name", "zed")));
    }

    @Test
    public void emptyConditionMatchesEveryRow() {
        // An empty Condition adds no test, so every row matches.
        assertEquals("find", 3, dao.find(Person.class, new Condition()).size());
        assertEquals("count", 3, dao.count(Person.class, new Condition()));
    }

    @Test
    public void sql() {
        List<Object> all = dao.findBySql("select name from Person order by name");
        assertEquals("findBySql", Arrays.<Object>asList("ann", "bob", "cy"), all);
        List<Object> page = dao.findPageBySql("select name from Person order by name", 2, 2);
        assertEquals("第二页", Arrays.<Object>asList("cy"), page);
        // Only ann and bob are 30.
        assertEquals("findCountBySql", 2, dao.findCountBySql("select count(*) from Person where age = 30"));
    }
}
