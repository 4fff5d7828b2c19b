/*
 * Reports whether a FROM source, or any source joined to it at any depth, is a subquery. The list
 * overload returns true as soon as one element does.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.Join;

import java.util.List;

public class DataRefUtil {
	
	/**
	 * 给定一个列表是否包含子查询
	 */
	public static boolean isContainSubQuery(List<DataRef> refList){
		if(refList == null||refList.size() == 0){
			return false;
		}
		for(DataRef ref : refList){
			boolean isContain = isContainSubQuery(ref);
			if(isContain)
				return true;
		}
		return false;
	}
	
	public static boolean isContainSubQuery(DataRef ref){
		if(ref==null){
			return false;
		}
		if(ref.getType() == DataRefEnum.SEL){
			return true;
		}
		// A plain source without joins ends the recursion with false.
		if(ref.getJoins() == null || ref.getJoins().size() == 0)
			return false;
		for(Join join:ref.getJoins()){
			boolean isContain = isContainSubQuery(join.getRef());
			if(isContain)
				return true;
		}
		return false;
	}
	
}
