/*
 * Common abstract parent that makes model classes such as AppInfo Serializable.
 */
package com.dalmeria.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {}
