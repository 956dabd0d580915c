/*
 * Empty Serializable base that makes its subclasses serializable.
 */
package com.pellavio.vo;

import java.io.Serializable;

public class BaseBean implements Serializable{

}
