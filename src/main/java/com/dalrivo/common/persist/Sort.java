package com.dalrivo.common.persist;

import java.util.ArrayList;

import org.hibernate.criterion.Order;

/**
 * Orders applied in list order, so the first order is the primary sort key.
 */
public class Sort extends ArrayList<Order> {
}
