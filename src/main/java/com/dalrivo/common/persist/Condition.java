package com.dalrivo.common.persist;

import java.util.LinkedHashMap;

/**
 * Property name to value, each an equality test, all combined with AND; a dotted key reaches into
 * an association.
 */
public class Condition extends LinkedHashMap<String, Object> {
}
