/*
 * Base node of the formula tree, with optional left and right children. A node with no left child
 * is treated as unary. optimize walks the tree and replaces any subtree whose canOptimized holds
 * with a ValueExpression of its computed value. Nodes that depend on runtime state keep their
 * place, and only their children are optimized.
 */
package bios.report.engine.formula;

/**
 * Expression 表达式节点基类
 * 
 */
public abstract class Expression {

	/** 运算优先级 */
	public final static int PREC_NONE = 0;
	/**
	 * Several levels share a value; for example OR, AND and equality are all 1, so priority alone
	 * does not order them.
	 */
	public final static int PREC_OR = 1;
	public final static int PREC_AND = 1;
	public final static int PREC_EQUALITY = 1;
	public final static int PREC_RELATIONAL = 2;
	public final static int PREC_ADDITIVE = 3;
	public final static int PREC_MULTIPLICATIVE = 4;
	public final static int PREC_POWER = 5;
	public final static int PREC_UNARY = 6;
	public final static int PREC_CONCAT = 7;

	public final static int PREC_PERCENT = 7;
	public final static int PREC_NEGATE = 7;
	public final static int PREC_REF = 8;
	public final static int PREC_PAREN = 8;
	public final static int PREC_CALL = 8;
	public final static int PREC_MEMBER = 8;
	public final static int PREC_RANGE = 9;
	public final static int PREC_UNION = 10;

	public final static int PREC_INTERSECT = 10;
	public final static int PREC_ARRAY = 11;
	public final static int PREC_SPACE = 11;
	public final static int PREC_COLON = 11;
	public final static int PREC_STEP = 12;
	public final static int PREC_ATOM = 13;
	public final static int PREC_LITERAL = 14;
	public final static int PREC_LITERAL_ALT = 14;

	public final static int PREC_VALUE = 15;
	public final static int PREC_MAX = PREC_VALUE + 1;
	/**
	 * 当前节点的优先级
	 */
	protected int priority = PREC_VALUE;

	/** 左子节点 */
	protected Expression left;

	/** 右子节点 */
	protected Expression right;

	public static boolean flipped;

	protected Expression() {
	}

	/**
	 * 在当前优先级的基础上，增加指定值的优先权
	 * 
	 * @param step
	 */
	public void adjustPriority(int step) {
		// Each step adds PREC_MAX (16). For example, an additive node (3) raised by one step
		// becomes 19, above every base level, which peaks at PREC_VALUE 15.
		priority += step * PREC_MAX;
	}

	/**
	 * 设置左子节点
	 * 
	 * @param exp
	 *            Expression
	 */
	public void setLeft(Expression exp) {
		this.left = exp;
	}

	/**
	 * 设置右子节点
	 * 
	 * @param exp
	 *            Expression
	 */
	public void setRight(Expression exp) {
		this.right = exp;
	}

	/**
	 * @return the left
	 */
	public Expression getLeft() {
		return left;
	}

	/**
	 * @return the right
	 */
	public Expression getRight() {
		return right;
	}

	/**
	 * 获取优先级
	 * 
	 * @return int
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 当前表达式是否是区域表达式
	 * 
	 * @return boolean
	 */
	public boolean isRange() {
		return false;
	}

	/**
	 * 计算当前表达式的值
	 * 
	 * @return Object，返回的是计算后的值，如果是要显示在单元格中，需要自己转换格式
	 */
	public abstract Object calculate();

	/**
	 * 返回表达式本身
	 * 
	 * @return String
	 */
	public abstract String toExpression();

	/**
	 * 是否可直接算出值
	 * 
	 * @return boolean
	 */
	protected boolean canOptimized() {
		// A node with no children counts as foldable. In the binary branch, right is evaluated
		// only when left is foldable.
		if (left == null) { // 单目运算
			return (right != null ? right.canOptimized() : true);
		} else { // 双目运算
			return (left.canOptimized() ? right.canOptimized() : false);
		}
	}

	/**
	 * 如果能完全算出值，则返回一个ValueExpression，否则，将子节点替换为可优化节点
	 * 
	 * @return Expression
	 */
	Expression optimize() {
		// A foldable subtree is evaluated once here and replaced by its constant. A caller must
		// store the returned node, because it may differ from this.
		if (canOptimized()) {
			return new ValueExpression(calculate());
		}
		if (left != null) {
			left = left.optimize();
		}
		if (right != null) {
			right = right.optimize();
		}
		return this;
	}
}
