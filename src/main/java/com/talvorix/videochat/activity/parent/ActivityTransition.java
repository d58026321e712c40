/*
 * Declares an annotation that stays available at run time for reflection, is placed on types and
 * holds one int value.
 */
package com.talvorix.videochat.activity.parent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * activity切换动画     Activity注解
 */
@Retention(RetentionPolicy.RUNTIME) //注解会在class字节码文件中存在，在运行时可以通过反射获取到
@Target(ElementType.TYPE)  //标示注解，表示将此注解应用于类 
public @interface ActivityTransition {
	int value();
}
