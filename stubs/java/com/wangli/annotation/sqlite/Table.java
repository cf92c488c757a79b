// Stand-in for the Table annotation of the outside FinalDb ORM (com.wangli): names the SQLite
// table a class is stored in.
package com.wangli.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
