package com.obrilor.fastjson;

public abstract interface JSONAware
{
  /**
   * Returns this object's JSON text representation.
   */
  public abstract String toJSONString();
}
