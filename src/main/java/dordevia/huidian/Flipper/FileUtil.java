/*
 * Saves and loads one object per file with Java serialization in the app's private file storage.
 * Any failure is logged through L; a read then returns null and a write does nothing, so callers
 * must treat null as "nothing saved".
 */
package dordevia.huidian.Flipper;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;

import dordevia.huidian.common.L;

/**
 * 对象保存到应用私有文件及从中读取
 */
public class FileUtil {

	/**
	 * 读取fileName中保存的对象，文件不存在或读取失败时返回null
	 */
	public static Object readObject(Context context, String fileName) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing file, a corrupt stream and an unknown class all arrive here as exceptions,
			// so they all end the same way.
			L.e("FileUtil.readObject", e.getMessage());
			return null;
		}
	}

	/**
	 * 把obj保存到fileName（覆盖原有内容）
	 */
	public static void writeObject(Context context, Object obj, String fileName) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			L.e("FileUtil.writeObject", e.getMessage());
		}
	}
}
