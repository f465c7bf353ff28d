/*
 * Writes one object graph to a file with Java serialization and reads it back. Every object in the
 * graph must implement Serializable, and the reader gets a plain Object to cast.
 */
package dordevia.huidian.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @Description: 对象序列化到文件及从文件读取
 */
public class SerizlizationUtil {

	/**
	 * 把obj序列化到file（覆盖原有内容）
	 */
	public static void serializable(Object obj, File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(obj);
		} finally {
			// Closing in finally releases the file even when writeObject throws; the exception
			// still reaches the caller.
			out.close();
		}
	}

	/**
	 * 从file读取序列化的对象
	 */
	public static Object unSerializable(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			// Reads only the first object stored in the file.
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
