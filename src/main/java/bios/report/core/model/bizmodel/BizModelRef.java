package bios.report.core.model.bizmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A report's reference to a business model: the filters that tie object fields to report
 * parameters.
 */
public class BizModelRef {

	private List filterRefs = new ArrayList();

	/** Filters the object's field by the value of the named report parameter. */
	public void addFilter(String object, String field, String param) {
		filterRefs.add(new String[] { object, field, param });
	}

	/** @return the filters, each {object, field, parameter name} */
	public List getFilterRefs() {
		return filterRefs;
	}
}
