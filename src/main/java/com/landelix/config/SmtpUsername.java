/*
 * Guice binding annotation, kept at runtime on fields and parameters, qualifying the mail.username
 * constant, which has a default.
 */
package com.landelix.config;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@BindingAnnotation
public @interface SmtpUsername {
}
