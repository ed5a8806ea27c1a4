package net.quatenex.keel.action;

/**
 * 实现本接口的<code>Action</code>(直接继承<code>ActionSupport</code>类)，用来实现将处理的结果集，以字符流的形式打印。<br>
 * 要实现某一个实体的打印(如XML视图)，最好的方式就是实现本接口，在实现的类中可将执行结果存放入本接口定义的对象中，或是把本身打印内容的接口方法都由自身直接来实现。
 *
 */
@Deprecated
public interface Printable {
	
	/**
	 * 是否进行打印。<br>
	 * 本方法会被<code>ActionTargetHandlerFactory</code>中自动调用，在实现类中可以加入自定义控制逻辑。
	 * @return	返回<code>true</code>时表示需要被打印内容，<code>false</code>则不需要打印。
	 */
	boolean isPrintEnabled();
	
	/**
	 * 得到打印内容。<br>
	 * 本<code>Action</code>对象被一些基本属性(name，type等)构成的<code>ActionTarget</code>映射着，默认情况下会按照<code>ActionTarget</code>的<code>type</code>属性<br>
	 * 来决定<code>Action</code>返回类型的行为，请参考<code>ActionTargetHandlerFactory</code>。
	 * @return	返回打印对象。
	 */
	Object getPrintContent();
}
