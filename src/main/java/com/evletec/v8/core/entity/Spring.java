package com.evletec.v8.core.entity;

public class Spring {
    private Datasource spring;

    public Datasource getSpring() {
        return spring;
    }

    public void setSpring(Datasource spring) {
        this.spring = spring;
    }
}
