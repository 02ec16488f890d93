/*
 * An ordered list of records from one data set, with a slot for a computed value. The methods
 * reshape the list in place: filtering, sorting and per-record value computation. Others produce
 * new RecordLists: consecutive grouping, range partitioning and intersection. Grouping and
 * partitioning store each group's key or bucket number as that group's calcValue.
 */
package bios.report.engine.formula;

import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.utils.RunFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecordList 数据记录集合
 * 
 */
@SuppressWarnings({ "rawtypes" })
public class RecordList implements CalcValueSource, Cloneable {

	/** 数据集 */
	protected DataSetEntity dataSet;

	/** 当前集合对应的数据记录集合 */
	protected ArrayList records;

	/** 用于存储当前集合的值 */
	protected Object calcValue;

	public RecordList(DataSetEntity dataSet, int initSize) {
		super();
		this.dataSet = dataSet;
		this.records = new ArrayList(initSize);
	}

	public RecordList(DataSetEntity dataSet) {
		this(dataSet, 20);
	}

	public DataSetEntity getDataSet() {
		return dataSet;
	}

	// The clone gets its own list but shares the same DataRecord objects, since ArrayList.clone is
	// shallow.
	public Object clone() {
		try {
			RecordList l = (RecordList) super.clone();
			l.records = (ArrayList) records.clone();
			return l;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public final int size() {
		return records.size();
	}

	public final void add(DataRecord record) {
		records.add(record);
	}

	public final List getRecords() {
		return records;
	}

	public final DataRecord get(int index) {
		return (DataRecord) records.get(index);
	}

	/**
	 * 设置运算出来的值
	 * 
	 * @param calcValue
	 *            Object
	 */
	public final void setCalcValue(Object calcValue) {
		this.calcValue = calcValue;
	}

	/**
	 * 获取运算出来的值
	 * 
	 * @return Object
	 */
	@Override
	public final Object getCalcValue() {
		return calcValue;
	}

	/**
	 * 过滤得到本集合中满足过滤器筛选出的数据
	 * 
	 * @param filter
	 *            CellFilter
	 */
	public final void filter(CellFilter filter) {
		int size = records.size();
		// The initial capacity guesses a small match rate. For example, 5000 records start at 50,
		// and 1000 or fewer start at 10. The list is trimmed after the loop.
		ArrayList list = new ArrayList(size > 1000 ? size / 100 : 10);
		for (int i = 0; i < size; i++) {
			DataRecord record = (DataRecord) records.get(i);
			if (filter.accept(record)) {
				list.add(record);
			}
		}
		list.trimToSize();
		records = list;
	}

	public final void trimToSize() {
		records.trimToSize();
	}

	/**
	 * 给集合中每个记录运算值
	 * 
	 * @param valueExtractor
	 *            ValueExtractor
	 */
	public final void computeValues(ValueExtractor valueExtractor) {
		for (int i = 0; i < records.size(); i++) {
			DataRecord record = (DataRecord) records.get(i);
			record.setCalcValue(valueExtractor.extract(record));
		}
	}

	/**
	 * 根据给定的值排序方式对集合排序
	 * 
	 * @param orderExtractor
	 *            ValueExtractor
	 * @param descending
	 *            boolean
	 */
	public final void sortBy(ValueExtractor orderExtractor, boolean descending) {
		// Collections.sort is stable, so records whose order values compare equal keep their
		// relative order.
		Collections.sort(records, new OrderComparator(orderExtractor, descending));
	}

	/**
	 * 根据给定的值排序方式对集合排序
	 * 
	 * @param orderExtractor
	 *            ValueExtractor
	 */
	public final void sortBy(ValueExtractor orderExtractor) {
		Collections.sort(records, new OrderComparator(orderExtractor));
	}

	/**
	 * 按照多个排序方式进行排序
	 * 
	 * @param orderExtractors
	 *            ValueExtractor[]
	 * @param descendingFlags
	 *            boolean[]
	 */
	public final void sortByMultiple(ValueExtractor orderExtractors[],
			boolean[] descendingFlags) {
		Collections.sort(records, new OrderComparator(orderExtractors, descendingFlags));
	}

	/**
	 * 按分组值对连续的记录进行分组，返回的每组记录集
	 * 
	 * @param groupExtractor
	 *            ValueExtractor 分组值
	 * @return List 以记录集为元素的列表对象
	 */
	public final List groupBy(ValueExtractor groupExtractor) {
		ArrayList groupList = new ArrayList();
		RecordList group = null;
		Object groupValue = null, lastGroupValue = null;
		// Only adjacent records are merged. Group values A, A, B, A give three groups: [A,A], [B],
		// [A]. An empty list gives no groups, so a caller should sort first if each value must
		// form one group.
		for (int i = 0; i < records.size(); i++) {
			DataRecord record = (DataRecord) records.get(i);
			groupValue = groupExtractor.extract(record);
			if (i == 0) {
				group = new RecordList(dataSet);
				group.setCalcValue(groupValue);
				groupList.add(group);
			} else {
				if (!RunFlags.isEqual(groupValue, lastGroupValue)) {
					group.trimToSize();
					group = new RecordList(dataSet);
					group.setCalcValue(groupValue);
					groupList.add(group);
				}
			}
			group.add(record);
			lastGroupValue = groupValue;
		}
		groupList.trimToSize();
		return groupList;
	}

	/**
	 * 按值域来进行分组
	 * 
	 * @param argument
	 *            Argument 数值类型的参数对象
	 * @param listOfLimits
	 *            List 值域区间
	 * @param inclusive
	 *            boolean 与边界值相等时是否归入该区间
	 * @param ascending
	 *            boolean 区间界限是否按升序排列
	 * @return List 以记录集为元素的列表对象
	 */
	@SuppressWarnings("unchecked")
	public final List partitionByValues(Argument argument, List listOfLimits,
			boolean inclusive, boolean ascending) {
		CellEvaluator extractor = new CellEvaluator(argument);
		ArrayList groupList = new ArrayList();
		int size = listOfLimits.size();
		// There are size+1 buckets. Bucket i holds Integer i, and the last one takes values that
		// fit no limit.
		for (int i = 0; i <= size; i++) {
			RecordList group = new RecordList(dataSet);
			group.setCalcValue(new Integer(i));
			groupList.add(group);
		}
		// 保存数据集的当前记录，分组完成后恢复
		DataRecord current = dataSet.getCurrent();
		// Limits are tested in order and the first match wins. With ascending inclusive limits
		// [10,20], 10 goes to bucket 0, 15 to bucket 1 and 25 to bucket 2. The data set's current
		// record, changed by each extract call, is restored afterwards.
		for (int i = 0; i < records.size(); i++) {
			DataRecord record = (DataRecord) records.get(i);
			Object value = extractor.extract(record);
			int k = 0;
			for (; k < size; k++) {
				int c = RunFlags.compare(value, listOfLimits.get(k));
				if (ascending ? (inclusive ? c <= 0 : c < 0)
						: (inclusive ? c >= 0 : c > 0)) {
					break;
				}
			}
			((RecordList) groupList.get(k)).add(record);
		}
		dataSet.setCurrent(current);
		return groupList;
	}

	/**
	 * 返回两个数据记录集合的交集，借助按记录索引建立的数组进行快速检索
	 * 
	 * @param another
	 *            RecordList
	 * @return RecordList
	 */
	public final RecordList intersect(RecordList another) {
		// Record indexes are used as 1-based slots in a row-sized array, so a lookup costs one
		// array access. For example, this holds {2,5} and another [5,3,2], which gives [5,2].
		Object[] store = dataSet.newRowArray();
		for (int i = 0; i < records.size(); i++) {
			DataRecord record = (DataRecord) records.get(i);
			store[record.getIndex() - 1] = record;
		}
		RecordList result = new RecordList(dataSet);
		// The result follows the order of another, not this list.
		for (int i = 0; i < another.records.size(); i++) {
			DataRecord record = (DataRecord) another.records.get(i);
			if (store[record.getIndex() - 1] != null) {
				result.add(record);
			}
		}
		result.trimToSize();
		return result;
	}

	/**
	 * 测试是否包含另一个集合
	 * 
	 * @param another
	 *            RecordList
	 * @return boolean
	 */
	protected final boolean containsAll(RecordList another) {
		for (int i = 0; i < another.records.size(); i++) {
			// Each check is a linear List.contains, so the cost grows with the product of both
			// sizes.
			if (!records.contains(another.records.get(i))) {
				return false;
			}
		}
		return true;
	}

}
