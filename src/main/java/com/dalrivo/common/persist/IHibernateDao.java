package com.dalrivo.common.persist;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

/**
 * T is the entity type and PK its identifier type. The findByHql overloads declare their own T,
 * which shadows this one, so their results are not tied to this entity. The criteria and condition
 * queries use a separate T2 and may also return other classes.
 */
public interface IHibernateDao<T , PK extends Serializable>{

	 
	 	Session getSession();
	 	
	 	void flushSession();
	 	
	 	void clearSession();
	 	
		//=========== 持久化操作 ==========
		PK save(T entity);
		
		/**
		 * 更新方法
		 */
		void update(T entity);
		
		/**
		 * 合并方法
		 */
		void merge(T entity);

		void saveOrUpdate(T entity);

		void saveOrUpdateAll(Collection<T> entities);

		void delete(T entity);

		void delete(PK id);

		void delete(PK ids[]);

		void evict(T entity);

		void replicate(T entity, ReplicationMode replicationMode);

		void persist(T entity);

		
		//===============查找操作===============
		T get(PK id);

		List<T> get(PK ids[]);

		T load(PK id);

		List<T> loadAll();

		List<T> loadAll(Map<String, Object> param);

		List<T> loadAll(int page, int rows);

		List<T> loadAll(Map<String, Object> param, int page, int rows);

		List<T> loadByProperty(String property, Object value);

		T loadByPropertyUnique(String property, Object value);

		List<T> loadByProperty(String property, Object value, int page, int rows);

		/**
		 * This method takes the class explicitly even though T is fixed by the interface. The id
		 * is always a Long, whatever PK is.
		 */
		T findById(Class<T> entityClass, Long id);
		
		/**
		 * 根据hql语句获取list<>
		 * 
		 * @param hql
		 * @param objs
		 * @return
		 */
		@SuppressWarnings("unchecked")
		<T>List<T> findByHql(String hql, Object... objs);

		/**
		 * @param hql
		 * @param param
		 * @return
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		<T>List<T> findByHql(String hql, Map<String, Object> param);
		
		/**
		 * @param hql
		 * @param page
		 * @param rows
		 * @param objs
		 * @return
		 */
		@SuppressWarnings("unchecked")
		<T>List<T> findByHql(String hql, int page, int rows, Object... objs);

		/**
		 * @param hql
		 * @param param
		 * @param page
		 * @param rows
		 * @return
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		<T>List<T> findByHql(String hql, Map<String, Object> param, int page, int rows);
		
		/**
		 * 获取当前类的总数
		 * 
		 * @return
		 */
		Integer count();

		/**
		 * 根据hql语句查询number
		 * 
		 * @param hql
		 * @param objs
		 * @return
		 */
		Integer count(String hql, Object... objs);

		/**
		 * 根据hql语句查询number
		 * 
		 * @param hql
		 * @param param
		 * @return
		 */
		Integer count(String hql, Map<String, Object> param);
		
		
		
		/**
		 * 将DetachedCriteria转换为匹配的Criteria实例
		 */
		@SuppressWarnings("unchecked")
		<T2> List<T2> findByCriteria(DetachedCriteria detachedCriteria);
		/**
		 * 将DetachedCriteria转换为匹配的Criteria实例
		 * @param page 页号
		 * @param rows 页大小
		 */
		@SuppressWarnings("unchecked")
		<T2> List<T2> findByCriteria(DetachedCriteria detachedCriteria, int page, int rows);
		
		<T2>  List<T2> findByCondition(Class<T2> entityClass, Map<String, Object> properties);
		
		<T2>  List<T2> findByCondition(Class<T2> entityClass, Map<String, Object> properties, List<Order> orders);
		
		<T2> List<T2> findObscureByCondition(Class<T2> entityClass, Map<String, Object> properties, List<Order> orders);
		/**
		 * 按条件查询实体类T,根据字段名称和字段值查询
		 * @param entityClass T的实例
		 * @param properties 字段和对应值
		 * @return 查询结果
		 */
		<T2> T2 findUniqueByCondition(Class<T2> entityClass, Map<String, Object> properties);
		
		boolean isUnique(String propertyName, Object newValue, Object oldValue);
		
		boolean isExist(String propertyName, Object value);
		
		
		
		
}
