/*
 * 服务器替身 (stand-in server): pictures drawn by the stand-in for the app's server.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * 服务器替身的图片: the pictures the stand-in serves: plain banner / advert pictures, and a student's answer
 * sheet (res.do?rt=ksdtk&amp;testh=&amp;kmh=&amp;ksh=) drawn from his answers: one row per question with a bar
 * for the marks he got against the full marks.
 */
final class Pictures {

	private Pictures() {
	}

	/** A plain picture of the given size and colour with a frame. */
	static byte[] plain(int w, int h, Color c) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker());
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		return png(img);
	}

	/** The answer sheet of one student in one exam subject. */
	static byte[] answerSheet(Data data, String testh, String kmh, String ksh) throws IOException {
		List<JSONObject> items;
		synchronized (data) {
			items = data.find("examItems", "testh", testh, "kmh", kmh);
		}
		int rows = Math.max(1, items.size());
		BufferedImage img = new BufferedImage(600, 40 + rows * 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.GRAY);
		g.drawRect(5, 5, img.getWidth() - 11, img.getHeight() - 11);
		for (int i = 0; i < items.size(); i++) {
			JSONObject it = items.get(i);
			double fs = it.optDouble("fs", 0);
			JSONObject a;
			synchronized (data) {
				a = data.one("answers", "testh", testh, "kmh", kmh, "th", it.optString("th"), "ksh", ksh);
			}
			double df = a == null ? 0 : a.optDouble("df", 0);
			int y = 25 + i * 30;
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(60, y, 500, 18);
			g.setColor(df >= fs ? new Color(60, 160, 60) : new Color(200, 80, 60));
			g.fillRect(60, y, fs <= 0 ? 0 : (int) (500 * df / fs), 18);
			g.setColor(Color.BLACK);
			g.drawString(it.optString("th"), 20, y + 14);
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
