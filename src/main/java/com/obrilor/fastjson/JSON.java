package com.obrilor.fastjson;

/**
 * fastjson 1.x under this package's name: the static toJSONString/parseObject calls resolve to
 * com.alibaba.fastjson.JSON.
 */
public abstract class JSON extends com.alibaba.fastjson.JSON {
}
