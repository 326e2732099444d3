package com.obrilor.video.das;

import com.obrilor.video.entity.FSCMD;

/**
 * The DAS requests: path under FSDas.HOST and the entity its JSON reply holds.
 */
public enum FSDasReq {
    CMD_RUNNER("/cmd", FSCMD.class);

    final String path;
    final Class<?> entity;

    FSDasReq(String path, Class<?> entity) {
        this.path = path;
        this.entity = entity;
    }
}
