/*
 * Plain holder for one process's packname, memsize, icon, name and userTask values, filled only
 * through setters.
 */
package com.selvaren.app.bean;

import android.graphics.drawable.Drawable;

/**
 * A running process as AppOpenService lists it.
 */
public class TaskInfo {
	private String packname;
	private long memsize;
	private Drawable icon;
	private String name;
	private boolean userTask;

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public void setMemsize(long memsize) {
		this.memsize = memsize;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserTask(boolean userTask) {
		this.userTask = userTask;
	}
}
