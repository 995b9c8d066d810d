/*
 * Extends a string-keyed HashMap and adds a current-menu entry plus a nested child menu.
 */
package com.telbetia.android.resource;

import java.util.HashMap;

/**
 * @Description 菜单集合，包含当前菜单对象及其子菜单
 * */

public class IvrMenu extends HashMap<String,Object>{ 	
	    private IvrType menu	= new IvrType();		//当前菜单
		private IvrMenu child;		//当前菜单的子菜单	
}
