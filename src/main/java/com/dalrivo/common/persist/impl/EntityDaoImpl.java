/*
 * Implements the generic entity DAO on the Hibernate session bound to the current transaction, so
 * every call depends on a session that is opened and closed outside this class. Writes and id
 * lookups go straight to that session. Equality queries build a criteria from a Condition and a
 * Sort through static helpers of HibernateDaoImpl, and paged finds run through a HibernateDaoImpl
 * created for the entity class on each call. The shorter find and count overloads all funnel into
 * the five-argument find or the two-argument count, passing null or -1 for what they leave out.
 */
package com.dalrivo.common.persist.impl;

import com.dalrivo.common.persist.Condition;
import com.dalrivo.common.persist.IEntityDao;
import com.dalrivo.common.persist.Sort;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

@Repository
public class EntityDaoImpl implements IEntityDao {

    @Resource
    @Qualifier("sessionFactory")
    private SessionFactory sessionFactory;

    /**
     * getCurrentSession hands back the session tied to the ongoing transaction; this DAO never
     * opens, flushes or closes one itself.
     */
    private Session getSession(){
        return this.sessionFactory.getCurrentSession();
    }

    @Override
    public <T> void save(T entity) {
        Assert.notNull(entity, "实体不能为空");
        getSession().save(entity);
    }

    @Override
    public <T> void save(Iterable<T> iterable) {
        // Elements are saved one at a time, so a null element fails the assertion partway while
        // the elements before it stay saved in the session.
        for (T entity : iterable) {
            save(entity);
        }
    }

    @Override
    public <T> void update(T entity) {
        Assert.notNull(entity, "实体不能为空");
        getSession().update(entity);
    }

    @Override
    public <T> T findOne(Class<T> clazz, Serializable id) {
        Assert.notNull(id, "主键不能为空");
        // get queries by id and returns null when no row has it, which the tests rely on for an
        // unknown id such as -1.
        return (T) getSession().get(clazz, id);
    }

    @Override
    public <T> List<T> findAll(Class<T> clazz) {
        // A null condition is handed on; the tests expect it to match every row.
        return find(clazz, null);
    }

    @Override
    public <T> void delete(Class<T> clazz, Serializable id) {
        Assert.notNull(id, "主键不能为空");
        // load gives a reference for the id without necessarily reading the row first, and delete
        // then schedules that row's removal.
        delete(getSession().load(clazz, id));
    }

    @Override
    public <T> void delete(T entity) {
        Assert.notNull(entity, "实体不能为空");
        getSession().delete(entity);
    }

    @Override
    public <T> void delete(Iterable<? extends T> iterable) {
        for (T entity : iterable) {
            delete(entity);
        }
    }

    @Override
    public <T> void deleteAll(Class<T> clazz) {
        // Every entity of the class is loaded first and then deleted one by one, so the cost grows
        // with the table.
        delete(findAll(clazz));
    }

    @Override
    public <T> long count(Class<T> clazz) {
        return count(clazz, null);
    }

    @Override
    public <T> long count(Class<T> clazz, Condition condition) {
        // The row-count projection replaces the selected entities, so uniqueResult yields the
        // single count; it is read through Number so any integral result type works.
        Criteria criteria = HibernateDaoImpl.createEqualCriteria(clazz, condition)
                .getExecutableCriteria(getSession()).setProjection(Projections.rowCount());
        return ((Number) criteria.uniqueResult()).longValue();
    }

    @Override
    public <T> List<T> find(Class<T> clazz, Condition condition) {
        return find(clazz, condition, null, -1, -1);
    }

    @Override
    public <T> List<T> find(Class<T> clazz, Condition condition, Sort sort) {
        return find(clazz, condition, sort, -1, -1);
    }

    @Override
    public <T> List<T> find(Class<T> clazz, Condition condition, int start, int fetchSize) {
        return find(clazz, condition, null, start, fetchSize);
    }

    @Override
    public <T> List<T> find(Class<T> clazz, Condition condition, Sort sort, int start, int fetchSize) {
        // A negative start means no offset, a fetchSize of 0 or less no row limit.
        return new HibernateDaoImpl<T, Serializable>(sessionFactory, clazz).findByCriteria(
                HibernateDaoImpl.createEqualCriteria(clazz, condition, sort), start, fetchSize);
    }

    @Override
    public <T> T findOne(Class<T> clazz, Condition condition) {
        // Offset 0 with fetch size 1 returns at most one match; with no sort, which of several
        // matches comes back is left to the database.
        List<T> list = find(clazz, condition, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> findBySql(String sql) {
        Assert.hasText(sql,"查询语句不能为空");
        // A native query returns scalars or Object arrays per column, not entities, and the cast
        // to List of T is unchecked; a single-column select gives plain values, as the tests show
        // with names.
        return getSession().createSQLQuery(sql).list();
    }

    @Override
    public <T> List<T> findPageBySql(String sql, int pageNo, int pageSize) {
        // With pageNo 2 and pageSize 2 the first result is (2 - 1) * 2 = 2, so the third and
        // fourth rows come back.
        Assert.hasText(sql,"查询语句不能为空");
        // pageNo counts from 1.
        return getSession().createSQLQuery(sql).setFirstResult((pageNo - 1) * pageSize)
                .setMaxResults(pageSize).list();
    }

    @Override
    public long findCountBySql(String sql) {
        Assert.hasText(sql,"查询语句不能为空");
        // The query must return one row with one numeric column, such as a select count(*).
        return ((Number) getSession().createSQLQuery(sql).uniqueResult()).longValue();
    }
}
