/*
 * Provides the shared fixture for the DAO tests: the seeded rows, a flush-and-clear helper and a
 * name extractor.
 */
package com.dalrivo.common.persist.impl;

import com.dalrivo.example.Person;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/**
 * The example context with rows ann (30), bob (30) and cy (41), each test rolled back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:example-context.xml")
@Transactional
public abstract class PersonRowsTest {
    @Resource
    protected SessionFactory sessionFactory;

    protected Person ann, bob, cy;

    /**
     * Seeding runs before each test inside that test's transaction, and the clear at the end
     * leaves the rows only in the database while the fields keep their generated ids.
     */
    @Before
    public void rows() {
        ann = new Person("ann", 30);
        bob = new Person("bob", 30);
        cy = new Person("cy", 41);
        sessionFactory.getCurrentSession().save(ann);
        sessionFactory.getCurrentSession().save(bob);
        sessionFactory.getCurrentSession().save(cy);
        flushAndClear();
    }

    /**
     * Flush writes pending changes so queries see them; clear detaches everything, so later reads
     * go to the database.
     */
    protected void flushAndClear() {
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();
    }

    /**
     * Order is kept, so assertions on the result also check the query's sorting.
     */
    protected static List<String> names(List<Person> people) {
        List<String> names = new ArrayList<String>();
        for (Person person : people) {
            names.add(person.getName());
        }
        return names;
    }
}
