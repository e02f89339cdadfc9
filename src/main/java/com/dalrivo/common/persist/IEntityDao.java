/*
 * Declares a generic persistence contract in which each method has its own type parameter, so one
 * implementation can serve every entity class; lookups name the class, while save and delete take
 * it from the entity.
 */
package com.dalrivo.common.persist;

import java.io.Serializable;
import java.util.List;

public interface IEntityDao {

	public<T> void save(T entity);
	
	public<T> void save(Iterable<T> iterable);
	
	public<T> void update(T entity);
	
	public<T> T findOne(Class<T> clazz, Serializable id);
	
	public<T> List<T> findAll(Class<T> clazz);
	
	public<T> void delete(Class<T> clazz, Serializable id);
	
	public<T> void delete(T entity);
	
	public<T> void delete(Iterable<? extends T> iterable);
	
	public<T> void deleteAll(Class<T> clazz);
	
	public<T> long count(Class<T> clazz);
	
	public<T> long count(Class<T> clazz, Condition condition);
	
	public<T> List<T> find(Class<T> clazz, Condition condition);
	
	public<T> List<T> find(Class<T> clazz, Condition condition, Sort sort);
	
	/**
	 * Paging here takes a start and fetchSize, whereas findPageBySql takes pageNo and pageSize.
	 */
	public<T> List<T> find(Class<T> clazz, Condition condition, int start, int fetchSize);
	
	public<T> List<T> find(Class<T> clazz, Condition condition, Sort sort, int start, int fetchSize);
	
	public<T> T findOne(Class<T> clazz, Condition condition);
	
	/**
	 * No class is passed, so the caller's assignment alone fixes T.
	 */
	public<T>List<T> findBySql(String sql);
	
	public<T>List<T> findPageBySql(String sql,int pageNo,int pageSize);
	
	public long findCountBySql(String sql);
}
