/*
 * Both DAOs work on the session bound to the current transaction, so all calls run inside the
 * TransactionTemplate callback, which commits when the callback returns normally and rolls back on
 * a runtime exception. Rows saved through PersonDao are visible to IEntityDao within the same
 * transaction. The finally block closes the context even when the callback fails.
 */
package com.dalrivo.example;

import com.dalrivo.common.persist.Condition;
import com.dalrivo.common.persist.IEntityDao;
import com.dalrivo.common.persist.Sort;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.criterion.Order;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Starts the example context and runs a few methods of both DAOs inside one transaction.
 */
public class ExampleMain {
    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
        try {
            final PersonDao personDao = context.getBean(PersonDao.class);
            final IEntityDao entityDao = context.getBean(IEntityDao.class);
            new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(
                    new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    Long id = personDao.save(new Person("ann", 30));
                    personDao.save(new Person("bob", 25));
                    personDao.save(new Person("cy", 41));
                    System.out.println("get(" + id + "): " + personDao.get(id));
                    // The ? binds 28, so ann (30) and cy (41) print in age order; bob at 25 is
                    // left out.
                    System.out.println("findByHql age > 28: "
                            + personDao.findByHql("from Person where age > ? order by age", 28));
                    System.out.println("count(): " + personDao.count());
                    Map<String, Object> bob = new HashMap<String, Object>();
                    bob.put("name", "bob");
                    System.out.println("findByCondition name=bob: " + personDao.findByCondition(Person.class, bob));

                    // Adding dan and eve gives three age-30 rows, printed in name order descending
                    // as eve, dan, ann.
                    entityDao.save(Arrays.asList(new Person("dan", 30), new Person("eve", 30)));
                    Condition age30 = new Condition();
                    age30.put("age", 30);
                    Sort byNameDesc = new Sort();
                    byNameDesc.add(Order.desc("name"));
                    System.out.println("IEntityDao find age=30 by name desc: "
                            + entityDao.find(Person.class, age30, byNameDesc));
                    // Three rows from PersonDao plus two from IEntityDao make 5.
                    System.out.println("IEntityDao count(): " + entityDao.count(Person.class));
                    // Page 2 of size 2 skips two rows, printing the names of the third and fourth
                    // rows by id.
                    System.out.println("IEntityDao findPageBySql page 2 of 2: "
                            + entityDao.findPageBySql("select name from Person order by id", 2, 2));
                }
            });
        } finally {
            context.close();
        }
    }
}
