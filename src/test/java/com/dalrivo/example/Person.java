/*
 * A JPA entity with a generated Long id, a name and an age. Hibernate uses the no-argument
 * constructor when it builds rows, while the two-argument one leaves the id null until save
 * assigns it.
 */
package com.dalrivo.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Person {
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private Integer age;

    public Person() {
    }

    public Person(String name, Integer age) {
        this.name = name;
        this.age = age;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // The printed id shows null before the object is saved.
        return "Person[" + id + ", " + name + ", " + age + "]";
    }
}
