package com.evletec.v8.core.entity;

public class Datasource {
    private SpringDatasource datasource;

    public SpringDatasource getDatasource() {
        return datasource;
    }

    public void setDatasource(SpringDatasource datasource) {
        this.datasource = datasource;
    }
}
