/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.cn.pelleria.entity;

public class CommentsEntity {
}
