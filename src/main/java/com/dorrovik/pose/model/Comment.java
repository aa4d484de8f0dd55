/*
 * Serializable subtype of Message2 that adds only a serialization version id.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

public class Comment extends Message2 implements Serializable{

	private static final long serialVersionUID = 1L;

}
