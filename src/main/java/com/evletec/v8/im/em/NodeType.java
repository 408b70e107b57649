package com.evletec.v8.im.em;

/**
 * 组织节点类型
 */
public enum NodeType {
	OGN("ogn", "org"), // 机构
	DEPT("dept", "dpt"), // 部门
	POS("pos", "post"), // 岗位
	PSM("psm", "psm"); // 人员

	private String value;
	private String alias;

	private NodeType(String value, String alias) {
		this.value = value;
		this.alias = alias;
	}

	public static NodeType get(String kind) {
		for (NodeType type : values()) {
			if (type.value.equals(kind) || type.alias.equals(kind)) {
				return type;
			}
		}
		return null;
	}
}
