/*
 * Binds HibernateDaoImpl to Person with Long ids as a repository bean.
 */
package com.dalrivo.example;

import com.dalrivo.common.persist.impl.HibernateDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class PersonDao extends HibernateDaoImpl<Person, Long> {
}
