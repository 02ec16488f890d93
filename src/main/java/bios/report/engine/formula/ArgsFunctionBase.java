/*
 * Stores the raw argument text before the normal parse so that setDataSet can rebuild every
 * Argument against a new data set, because each Argument is built with the data set held when it
 * was parsed.
 */
package bios.report.engine.formula;

import bios.report.engine.dataset.DataSetEntity;

/**
 * 需要有数据集对象才能进行参数的解析的函数
 * 
 */
public abstract class ArgsFunctionBase extends FunctionBase {
	
	/** 原始参数文本 */
	protected String argsText = null;

	/**
	 * 记录原始参数文本并解析参数
	 * 
	 * @param argText
	 */
	protected void parseArgs(String argText) {
		this.argsText = argText;
		super.parseArgs(argText);
	}

	public void setDataSet(DataSetEntity dataSet) {
		if (this.dataSet == dataSet) {
			return;
		}
		this.dataSet = dataSet;
		// Arguments built for the old data set are dropped before reparsing. Without this,
		// parseArgs would append a second set and shift every argument position.
		args.clear(); // 需要重新解析
		parseArgs(argsText);
	}

}
