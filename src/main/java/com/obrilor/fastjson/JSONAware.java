/*
 * Lets an object supply its own JSON text through toJSONString.
 */
package com.obrilor.fastjson;

public interface JSONAware
{
  String toJSONString();
}
