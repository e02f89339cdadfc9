/*
 * Generic Hibernate data-access object for an entity type T keyed by PK, with every operation
 * running on the session that the injected SessionFactory binds to the current context. Write
 * methods check their argument for null and then hand it straight to the Session. Read methods
 * either build HQL from the entity class name or take HQL from the caller, bind positional or
 * named parameters, and can page through first-result and max-results. Criteria lookups use static
 * helpers that turn a map of property names to values into equality or case-insensitive substring
 * restrictions, and those restrictions then run through findByCriteria. The entity class is fixed
 * at construction, and every method that builds HQL from entityClass depends on it.
 */
package com.dalrivo.common.persist.impl;

import com.dalrivo.common.persist.IHibernateDao;
import com.dalrivo.util.common.LogUtil;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

@Repository
public class HibernateDaoImpl<T, PK extends Serializable> implements IHibernateDao<T, PK> {
    /**
     * Set by one of the constructors. It stays null when the no-arg constructor runs on a class
     * whose generic superclass is not parameterized, and then every method that calls
     * entityClass.getName() fails with NullPointerException.
     */
    private Class<T> entityClass = null;
    
    /**
     * Injected by bean name "sessionFactory" when the container creates the bean; the two-argument
     * constructor sets it instead when the object is built by hand.
     */
    @Resource
    @Qualifier("sessionFactory")
    private SessionFactory sessionFactory;

    public HibernateDaoImpl() {
        // getClass() is the runtime subclass, so for a subclass declared as extending
        // HibernateDaoImpl<User, Long> this yields HibernateDaoImpl<User, Long>, and the first
        // type argument is User.class.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type)
                    .getActualTypeArguments();
            // The cast needs the first type argument to be a concrete class; a type variable or a
            // nested generic type there raises ClassCastException at construction.
            entityClass = (Class) typeArguments[0];

        }
    }

    /**
     * For callers that build the DAO directly instead of subclassing it with concrete type
     * arguments.
     */
    public HibernateDaoImpl(SessionFactory sessionFactory, Class<T> entityClass) {
        this.sessionFactory = sessionFactory;
        this.entityClass = entityClass;
    }

    @Override
    public Session getSession(){
        // getCurrentSession only works when the configured current-session context has a session
        // bound, for example inside an active transaction; otherwise Hibernate throws, and every
        // method below inherits that precondition.
        return this.sessionFactory.getCurrentSession();
    }

    @Override
    public void flushSession() {
        // Sends pending inserts, updates and deletes to the database without committing, so
        // constraint errors surface here instead of at commit.
        getSession().flush();
    }

    @Override
    public void clearSession() {
        // Detaches every entity in the session and drops unflushed changes, so call flushSession
        // first when those changes must reach the database.
        getSession().clear();
    }

    @Override
    public PK save(T entity) {
        Assert.notNull(entity, "实体不能为空");
        // save returns the generated identifier, and the cast to PK is unchecked, so a mismatched
        // key type only fails where the caller uses the result.
        PK id = (PK) getSession().save(entity);
        LogUtil.getLogger().debug("id="+id);
        return id;
    }

    @Override
    public void update(T entity) {
        Assert.notNull(entity, "实体不能为空");
        // Reattaches a detached instance; Hibernate rejects it when another instance with the same
        // identifier is already associated with the session.
        getSession().update(entity);
    }

    @Override
    public void merge(T entity) {
        Assert.notNull(entity, "实体不能为空");
        // merge copies state onto a managed instance and returns that instance, but the return
        // value is dropped here, so the entity passed in stays detached.
        getSession().merge(entity);
    }

    @Override
    public void saveOrUpdate(T entity) {
        Assert.notNull(entity, "实体不能为空");
        getSession().saveOrUpdate(entity);
    }

    @Override
    public void saveOrUpdateAll(Collection<T> entities) {
        // Both the collection and each element are asserted; a null element stops the loop after
        // earlier elements were already handed to the session.
        Assert.notEmpty(entities,"集合不能为空");
        for (T entity : entities) {
            Assert.notNull(entity, "实体不能为空");
            saveOrUpdate(entity);
        }
    }

    @Override
    public void delete(T entity) {
        Assert.notNull(entity, "实体不能为空");
        getSession().delete(entity);
    }

    @Override
    public void delete(PK id) {
        Assert.notNull(id, "主键不能为空");
        // load returns a proxy without querying, so an identifier with no row surfaces as an
        // exception when the proxy is initialized for deletion rather than as null.
        T entity = load(id);
        delete(entity);
    }

    @Override
    public void delete(PK[] ids) {
        Assert.notEmpty(ids, "主键数组不能为空");
        // Ids are deleted one at a time; a failure part way leaves the earlier deletions pending
        // in the session.
        for (PK id : ids) {
            delete(id);
        }
    }

    @Override
    public void evict(T entity){
        Assert.notNull(entity, "实体不能为空");
        getSession().evict(entity);
    }

    @Override
    public void replicate(T entity, ReplicationMode replicationMode){
        Assert.notNull(entity, "实体不能为空");
        // replicationMode decides what happens when a row with the same identifier already exists;
        // it is passed through without a null check.
        getSession().replicate(entity, replicationMode);
    }
    
    @Override
    public void persist(T entity) {
        Assert.notNull(entity, "实体不能为空");
        getSession().persist(entity);
    }

    @Override
    public T get(PK id) {
        Assert.notNull(id, "主键不能为空");
        // Returns null when no row has this id, whereas load returns a proxy that fails later.
        return (T) getSession().get(entityClass, id);
    }
    
    @Override
    public List<T> get(PK[] ids) {
        Assert.notEmpty(ids, "主键数组不能为空");
        // Requires a property named id on the entity. The array is bound as a list, so ids {1, 2}
        // expand the IN clause to two values; missing ids are simply absent, and result order does
        // not follow array order.
        String hql = "from " + entityClass.getName()
                + " as model where model.id in(:ids)";
        return getSession().createQuery(hql).setParameterList("ids", ids).list();
    }

    @Override
    public T load(PK id) {
        Assert.notNull(id, "主键不能为空");
        return (T) getSession().load(entityClass, id);
    }

    @Override
    public List<T> loadAll() {
        String hql = "from " + entityClass.getName();
        return getSession().createQuery(hql).list();
    }

    @Override
    public List<T> loadAll(Map<String, Object> param) {
        Assert.notEmpty(param, "参数不能为空");
        return createQuery(entityClass, param).list();
    }

    @Override
    public List<T> loadAll(int pageIndex, int pageSize) {
        String hql = "from "+entityClass.getName();
        // pageIndex is used as a row offset, not a page number: the third page of size 10 needs
        // pageIndex 20 and pageSize 10.
        Query query = getSession().createQuery(hql).setFirstResult(pageIndex)
                .setMaxResults(pageSize);
        return query.list();
    }

    @Override
    public List<T> loadAll(Map<String, Object> param, int pageIndex, int pageSize) {
        Assert.notEmpty(param, "参数不能为空");
        Query query = createQuery(entityClass, param)
                .setFirstResult(pageIndex).setMaxResults(pageSize);
        return query.list();
    }
    
    @Override
    public List<T> loadByProperty(String propertyName, Object value) {
        Assert.hasText(propertyName, "属性不能为空");
        Assert.notNull(value, "属性值不能为空");
        // propertyName is placed into the HQL text, so it must be a property path mapped on the
        // entity; only value is bound as a parameter.
        String hql = "from " + entityClass.getName() + " as model where model."
                + propertyName + " =:propertyName";
        return getSession().createQuery(hql).setParameter("propertyName", value).list();
    }

    @Override
    public T loadByPropertyUnique(String propertyName, Object value) {
        Assert.hasText(propertyName, "属性不能为空");
        Assert.notNull(value, "属性值不能为空");
        String hql = "from " + entityClass.getName() + " as model where model."
                + propertyName + " = :propertyName";
        // uniqueResult gives null for no match and throws NonUniqueResultException when more than
        // one row matches.
        return (T) getSession().createQuery(hql).setParameter("propertyName",
                value).uniqueResult();
    }

    @Override
    public List<T> loadByProperty(String propertyName, Object value, int pageIndex, int pageSize) {
        Assert.hasText(propertyName, "属性不能为空");
        Assert.notNull(value, "属性值不能为空");
        String hql = "from " + entityClass.getName() + " as model where model."
                + propertyName + " = :propertyName";
        Query query = getSession().createQuery(hql).setParameter("propertyName",
                value).setFirstResult(pageIndex).setMaxResults(pageSize);
        return query.list();
    }
    
    @Override
    public T findById(Class<T> clazz, Long id) {
        Assert.notNull(id,"主键不能为空");
        // Uses the clazz argument instead of entityClass, and load returns a proxy, so a missing
        // id is not reported as null.
        return (T) getSession().load(clazz,id);
    }

    /**
     * The method-level T shadows the class's T, so the element type is whatever the caller infers
     * and is not checked.
     */
    @Override
    public <T> List<T> findByHql(String hql, Object... params) {
        Assert.hasText(hql,"查询语句不能为空");
        Query query = getSession().createQuery(hql);
        if(params!=null && params.length>0){
            for(int i=0;i<params.length;i++){
                // Binds params[i] to the i-th positional placeholder counting from 0, so the
                // argument order must match the placeholder order in the HQL.
                query.setParameter(i, params[i]);
            }
        }
        return query.list();
    }
    
    @Override
    public <T> List<T> findByHql(String hql, Map<String,Object> param) {
        Assert.hasText(hql,"查询语句不能为空");
        Assert.notEmpty(param,"参数不能为空");
        Query query = getSession().createQuery(hql);
        if (param.size() > 0){
            // setProperties binds each map entry to the named parameter with the same key.
            query.setProperties(param);
        }
        return query.list();
    }

    @Override
    public <T> List<T> findByHql(String hql,int pageIndex,int pageSize,Object... params) {
        Assert.hasText(hql,"查询语句不能为空");
        Query query = getSession().createQuery(hql);
        if(params!=null && params.length>0){
            for(int i=0;i<params.length;i++){
                query.setParameter(i, params[i]);
            }
        }
        // Same offset semantics as loadAll: pageIndex is the first row index.
        query.setFirstResult(pageIndex).setMaxResults(pageSize);
        return query.list();
    }

    @Override
    public <T> List<T> findByHql(String hql, Map<String,Object> param, int pageIndex, int pageSize) {
        Assert.hasText(hql,"查询语句不能为空");
        Assert.notEmpty(param,"参数不能为空");
        Assert.notNull(param, "params is required");
        Query query = getSession().createQuery(hql);
        if (param.size() > 0){
            query.setProperties(param);
        }
        query.setFirstResult(pageIndex).setMaxResults(pageSize);
        return query.list();
    }
    
    @Override
    public Integer count() {
        Query query = getSession().createQuery("Select count(*) from "+ entityClass.getName());
        // HQL count(*) yields a Long, which is narrowed to int, so counts above Integer.MAX_VALUE
        // wrap around.
        return ((Long)query.uniqueResult()).intValue();
    }

    @Override
    public Integer count(String hql, Object... params) {
        Assert.hasText(hql,"查询语句不能为空");
        // The prefix check ignores case, so "from User u where u.age > ?" becomes "select count(*)
        // from User u where u.age > ?", while "SELECT COUNT(*) from User" is left unchanged.
        if(!hql.toUpperCase().startsWith("select count(*)".toUpperCase())){
            hql = "select count(*) "+hql;
        }
        Query query = getSession().createQuery(hql);
        if(params!=null && params.length>0){
            for(int i=0;i<params.length;i++){
                query.setParameter(i, params[i]);
            }
        }
        return ((Long)query.uniqueResult()).intValue();
    }

    @Override
    public Integer count(String hql, Map<String,Object> param) {
        Assert.hasText(hql,"查询语句不能为空");
        Assert.notEmpty(param,"参数不能为空");
        if(!hql.toUpperCase().startsWith("select count(*)".toUpperCase())){
            hql = "select count(*) "+hql;
        }
        Query query = getSession().createQuery(hql);
        if (param.size() > 0){
            query.setProperties(param);
        }
        return ((Long)query.uniqueResult()).intValue();
    }
    
    @Override
    public <T2> List<T2> findByCriteria(DetachedCriteria criteria) {
        Assert.notNull(criteria,"DetachedCriteria 不能为空");
        // -1 for both values turns off the offset and the row limit below.
        return findByCriteria(criteria, -1, -1);
    }
    
    @Override
    public <T2> List<T2> findByCriteria(DetachedCriteria criteria, int pageIndex, int pageSize) { 
        Assert.notNull(criteria,"DetachedCriteria 不能为空");
        // Binds the detached criteria to the current session, so the same DetachedCriteria can be
        // built once and run in later sessions.
        Criteria executableCriteria = criteria.getExecutableCriteria(getSession());
        // An offset of 0 is applied, but a pageSize of 0 or less means no row limit.
        if (pageIndex >= 0){
            executableCriteria.setFirstResult(pageIndex);
        }
        if (pageSize > 0){
            executableCriteria.setMaxResults(pageSize);
        }
        return executableCriteria.list();
    }
    
    /**
     * The entityClass parameter shadows the field, so any mapped class can be queried; null or
     * empty params produce no restriction and list every row.
     */
    @Override
    public <T2> List<T2> findByCondition(Class<T2> entityClass, Map<String, Object> params) {
        DetachedCriteria criteria = createEqualCriteria(entityClass,params);
        return findByCriteria(criteria);
    }
    
    @Override
    public <T2> List<T2> findByCondition(Class<T2> entityClass, Map<String, Object> params, List<Order> orders) {
        DetachedCriteria criteria = createEqualCriteria(entityClass,params,orders);
        return findByCriteria(criteria);
    }
    
    @Override
    public <T2> List<T2> findObscureByCondition(Class<T2> entityClass, Map<String, Object> params, List<Order> orders) {
        DetachedCriteria criteria = createObscureCriteria(entityClass,params,orders);
        return findByCriteria(criteria);
    }

    @Override
    public <T2> T2 findUniqueByCondition(Class<T2> entityClass, Map<String, Object> params) {
        List<T2> list = findByCondition(entityClass, params);
        // Unlike loadByPropertyUnique, this takes the first of several matches instead of
        // throwing, and gives null when nothing matches.
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }
    
    @Override
    public boolean isUnique(String propertyName,Object newValue, Object oldValue){
        Assert.hasText(propertyName, "属性不能为空");
        Assert.notNull(newValue, "属性值不能为空");
        // An unchanged value counts as unique, so editing a record without touching this property
        // passes without a query.
        if (newValue == oldValue || newValue.equals(oldValue)) {
            return true;
        }
        // For strings, a change in case alone, such as "Bob" to "bob", is also treated as
        // unchanged.
        if (newValue instanceof String && oldValue != null
                && StringUtils.equalsIgnoreCase((String) oldValue, (String) newValue)) {
            return true;
        }
        // Any row holding the new value makes it non-unique; if two rows already hold it,
        // uniqueResult throws instead of returning false.
        T object = loadByPropertyUnique(propertyName, newValue);
        if (object == null){
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isExist(String propertyName,Object value){
        Assert.hasText(propertyName, "属性不能为空");
        Assert.notNull(value, "属性值不能为空");
        // True when exactly one row matches; several matching rows raise NonUniqueResultException
        // from uniqueResult.
        T object = loadByPropertyUnique(propertyName, value);
        if (object != null){
            return true;
        }
        return false;
    }
    
    /**
     * 创建相等DetachedCriteria
     * @param entityClass
     * @param params
     * @return DetachedCriteria
     */
    public static <T2> DetachedCriteria createEqualCriteria(Class<T2> entityClass, Map<String, Object> params) {
        DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
        if (params != null && !params.isEmpty()){
            for (Entry<String, Object> param : params.entrySet()) {
                // A key such as "dept.name" gets an alias "dept" for the dept association, so the
                // restriction can reach the joined entity's property; only the part before the
                // first dot is aliased.
                if(param.getKey().indexOf(".")!=-1){
                    int index = param.getKey().indexOf(".");
                    String alias = param.getKey().substring(0,index);
                    criteria.createAlias(alias, alias);
                }
                criteria.add(Restrictions.eq(param.getKey(), param.getValue()));
            }
        }
        return criteria;
    }
    
    /**
     * 创建相等DetachedCriteria
     * @param entityClass
     * @param params
     * @param orders
     * @return DetachedCriteria
     */
    public static <T2> DetachedCriteria createEqualCriteria(Class<T2> entityClass, Map<String, Object> params, List<Order> orders) {
        DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
        if (params != null && !params.isEmpty()){
            for (Entry<String, Object> param : params.entrySet()) {
                if(param.getKey().indexOf(".")!=-1){
                    int index = param.getKey().indexOf(".");
                    String alias = param.getKey().substring(0,index);
                    criteria.createAlias(alias, alias);
                }
                criteria.add(Restrictions.eq(param.getKey(), param.getValue()));
            }
        }
        if (orders != null && !orders.isEmpty()){
            for (Order order : orders) {
                criteria.addOrder(order);
            }
        }
        return criteria;
    }
    
    /**
     * 创建模糊查询条件
     * @param entityClass
     * @param params
     * @param orders
     * @return DetachedCriteria
     */
    public static <T2> DetachedCriteria createObscureCriteria(Class<T2> entityClass, Map<String, Object> params, List<Order> orders) {
        DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
        if (params != null && !params.isEmpty()){
            for (Entry<String, Object> param : params.entrySet()) {
                if(param.getKey().indexOf(".")!=-1){
                    int index = param.getKey().indexOf(".");
                    String alias = param.getKey().substring(0,index);
                    criteria.createAlias(alias, alias);
                }
                if(param.getValue() instanceof String){
                    // String values become case-insensitive substring matches: "ab" matches
                    // "xABy". Any % or _ in the value still acts as a wildcard because it is not
                    // escaped.
                    criteria.add(Restrictions.ilike(param.getKey(), "%"+param.getValue() + "%"));
                }else{
                    criteria.add(Restrictions.eq(param.getKey(), param.getValue()));
                }
            }
        }
        if (orders != null && !orders.isEmpty()){
            for (Order order : orders) {
                criteria.addOrder(order);
            }
        }
        return criteria;
    }
    
    /**
     * Builds positional-parameter HQL from the map. With keys name and age, the loop yields "from
     * C a where  a.name=? and a.age=? and", and the trailing " and" is cut off. args follows the
     * same key order, so each placeholder gets its own value.
     */
    private <T2> Query createQuery(Class<T2> clazz, Map<String, Object> param) {
        String hql = "from "+clazz.getName();
        Query query;
        if (param.size() > 0){
            Object[] args = new Object[param.size()];
            String[] keys = param.keySet().toArray(new String[0]);
            hql += " a where ";
            for(int i=0;i<param.size();i++){
                hql += " a."+keys[i]+"=? and";
                args[i] = param.get(keys[i]);
            }
            // " and" is four characters, so hql.length()-4 removes exactly that trailing
            // connector.
            query = getSession().createQuery(hql.endsWith(" and")?hql.substring(0, hql.length()-4):hql);
            for(int i=0;i<args.length;i++){
                query.setParameter(i, args[i]);
            }
        }else {
            query = getSession().createQuery(hql);
        }
        return query;
    }
}
