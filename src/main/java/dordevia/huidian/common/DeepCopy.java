/*
 * Copies an object graph by writing it with Java serialization into a byte array and reading it
 * back. Any failure, such as a member that cannot be serialized, is logged and gives null.
 */
package dordevia.huidian.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @Description: 深度复制（通过序列化），对象必须可序列化
 */
public class DeepCopy {

	/**
	 * 返回obj的深度复制，失败时返回null
	 */
	public static Object copy(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object result = in.readObject();
			in.close();
			return result;
		} catch (Exception e) {
			L.e("DeepCopy", e.getMessage());
			return null;
		}
	}
}
