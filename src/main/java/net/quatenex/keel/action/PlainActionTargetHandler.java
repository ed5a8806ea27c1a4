package net.quatenex.keel.action;

/**
 * 用来处理PLAIN返回的目标操作。<br>
 * 它可以本身不包含任何的字符流，以便用户在运行<code>Action</code>进行赋值，执行打印。
 *
 */
public class PlainActionTargetHandler extends StreamActionTargetHandler {
	//无需额外的处理逻辑，参考StreamActionTargetHandler的实现。
	//之所以加上本类，是便于针对不同的返回类型对其进行区分。
}
