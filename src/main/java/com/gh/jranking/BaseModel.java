/*
 * Empty serializable base class that RankData extends.
 */
package com.gh.jranking;

import java.io.Serializable;

public abstract class BaseModel implements Serializable { }
