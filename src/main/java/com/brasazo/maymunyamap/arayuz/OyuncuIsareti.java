package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Ayarlar.OkBicimi;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_7532;

import org.joml.Matrix3x2fStack;

/**
 * Haritadaki oyuncu işareti: klasik ok dokusu, kodla üretilen vektör biçimleri ya da
 * beyaz çerçeveli oyuncu yüzü ve üstünde dönen küçük bir yön oku.
 */
public final class OyuncuIsareti {

	/** Üretilmiş işaret dokusu ve kenar uzunluğu (piksel). */
	private record Doku(class_2960 id, int n) {
	}

	private static final Map<String, Doku> DOKULAR = new HashMap<>();

	private static final int TURUNCU = 0xFFF28C28;
	private static final int MAVI = 0xFF2F6FD6;
	private static final int KIRMIZI = 0xFFD8352B;
	private static final int BEYAZ = 0xFFFFFFFF;
	private static final int KOYU = 0xFF1A1A1E;

	private OyuncuIsareti() {
	}

	/**
	 * @param temel ayardaki ok boyutu yüzdesiyle çarpılan temel boy.
	 * @param oyuncu biçim YUZ ise yüzü çizilir; null ise yalnız ok çizilir.
	 */
	public static void ciz(class_332 g, float x, float y, float aci, int temel, class_742 oyuncu) {
		Ayarlar a = MaymunyaMap.durum().ayar;
		// okBoyut is a percentage: temel 16 at 150 gives a boy of 24.
		float boy = temel * a.okBoyut / 100f;
		Matrix3x2fStack poz = g.method_51448();
		poz.pushMatrix();
		poz.translate(x, y);

		if (a.okBicimi == OkBicimi.YUZ && oyuncu != null) {
			// Beyaz çerçeveli yüz dönmez; yönü yüzün üstündeki küçük ok gösterir.
			int b = Math.max(6, Math.round(boy * 0.85f));
			int k = -b / 2;
			g.method_25294(k - 1, k - 1, k + b + 1, k + b + 1, BEYAZ);
			class_7532.method_52722(g, oyuncu.method_52814(), k, k, b);

			// Ok, dönüşten sonra yüzün kenarının dışına taşınır.
			poz.rotate(aci);
			float u = Math.max(7f, boy * 0.6f);
			// Example: at boy 16, b is 14 and u is 9.6, so the arrow sits 7 + 1 + 4.32 = 12.32 px
			// out along the rotated up axis.
			poz.translate(0, -(b / 2f + 1f + u * 0.45f));
			blit(g, doku(OkBicimi.YUZ, u), u);
		} else {
			poz.rotate(aci);
			if (a.okBicimi == OkBicimi.KLASIK) {
				// 12×12 ok dokusu boy'a ölçeklenir.
				float olcek = boy / 12f;
				// Scaling comes after rotation, so the 12-unit region centred on -6,-6 ends up boy
				// wide in the turned direction.
				poz.scale(olcek, olcek);
				g.method_25302(class_10799.field_56883, KucukHarita.OK, -6, -6, 0, 0, 12, 12, 16, 16, 16, 16);
			} else {
				blit(g, doku(a.okBicimi, boy), boy);
			}
		}
		poz.popMatrix();
	}

	/** Dokuyu merkeze, kenarı boy olacak biçimde ölçekleyerek çizer. */
	private static void blit(class_332 g, Doku d, float boy) {
		int n = d.n();
		Matrix3x2fStack poz = g.method_51448();
		float olcek = boy / n;
		poz.pushMatrix();
		poz.scale(olcek, olcek);
		g.method_25302(class_10799.field_56883, d.id(), -n / 2, -n / 2, 0, 0, n, n, n, n, n, n);
		poz.popMatrix();
	}

	private static Doku doku(OkBicimi b, float boy) {
		// Doku ekran ölçeğine göre üretilir; biçim ve boyut başına önbelleklenir.
		double gui = class_310.method_1551().method_22683().method_4495();
		// Example: boy 10 at scale 3 gives a 30-pixel texture. The size is kept between 8 and 128
		// pixels.
		int n = Math.clamp((int) Math.ceil(boy * gui), 8, 128);

		// The key looks like "DOLU30". Each new size registers another texture, and none are ever
		// removed.
		String anahtar = b.name() + n;
		Doku d = DOKULAR.get(anahtar);
		if (d == null) {
			class_1011 img = new class_1011(n, n, true);
			for (int y = 0; y < n; y++) {
				for (int x = 0; x < n; x++) {
					img.method_61941(x, y, piksel(b, x, y, n));
				}
			}
			// Locale.ROOT keeps names containing "I", such as IGNE, from being lowercased to a
			// dotless "ı" under a Turkish locale.
			class_2960 id = class_2960.method_60655("maymunyamap", "oyuncu_isareti/" + anahtar.toLowerCase(Locale.ROOT));
			class_310.method_1551().method_1531()
				.method_4616(id, new class_1043(() -> "MaymunyaMap isaret", img));
			d = new Doku(id, n);
			DOKULAR.put(anahtar, d);
		}
		return d;
	}

	/** 4×4 örnekleme: kenarlar yumuşasın diye renk alfa ağırlıklı ortalanır, alfa kapsanan örnek oranıdır. */
	private static int piksel(OkBicimi b, int x, int y, int n) {
		float r = 0, gr = 0, bl = 0, al = 0;
		for (int sy = 0; sy < 4; sy++) {
			for (int sx = 0; sx < 4; sx++) {
				// Example: for n = 8, the first subsample of pixel 0 maps to ((0 + 0.125) / 8) * 2
				// - 1 ≈ -0.969.
				float u = ((x + (sx + .5f) / 4f) / n) * 2f - 1f;
				float v = ((y + (sy + .5f) / 4f) / n) * 2f - 1f;
				int c = renk(b, u, v);
				float a = (c >>> 24) / 255f;
				r += ((c >> 16) & 0xFF) * a;
				gr += ((c >> 8) & 0xFF) * a;
				bl += (c & 0xFF) * a;
				al += a;
			}
		}
		// A pixel with no coverage is fully transparent, and this also avoids dividing by zero
		// below.
		if (al == 0) {
			return 0;
		}
		// Example: 12 fully opaque samples out of 16 give an alpha of 191.
		int a8 = Math.round(al / 16f * 255f);
		// Dividing the colour sums by the total alpha keeps partly covered edge pixels from
		// turning darker.
		return a8 << 24 | Math.round(r / al) << 16 | Math.round(gr / al) << 8 | Math.round(bl / al);
	}

	/** Şekil köşeleri: [-1, 1] karesinin içinde, üst = kuzey (-v). */
	private static final float[][] OK = {{0, -0.92f}, {0.66f, 0.78f}, {0, 0.42f}, {-0.66f, 0.78f}};
	private static final float[][] IC_OK = {{0, -0.48f}, {0.36f, 0.42f}, {0, 0.22f}, {-0.36f, 0.42f}};
	private static final float[][] IGNE = {{0, -0.95f}, {0.30f, 0}, {0, 0.95f}, {-0.30f, 0}};
	private static final float[][] UC = {{0, -0.85f}, {0.8f, 0.65f}, {-0.8f, 0.65f}};

	private static int renk(OkBicimi b, float u, float v) {
		switch (b) {
			case DOLU -> {
				return kenarli(OK, u, v, TURUNCU, BEYAZ, 0.16f);
			}
			case YUVARLAK -> {
				// Mavi daire, beyaz halka ve yarı saydam koyu kenar; ortada beyaz ok.
				float d = (float) Math.hypot(u, v);
				if (d > 0.92f) {
					return 0;
				}
				if (d > 0.84f) {
					return 0x99000000; // yumuşak kenar
				}
				if (d > 0.68f) {
					return BEYAZ;
				}
				return icinde(IC_OK, u, v) ? BEYAZ : MAVI;
			}
			case IGNE -> {
				// The northern half (v < 0) is red and the southern half is white.
				int ic = v < 0 ? KIRMIZI : BEYAZ;
				int c = kenarli(IGNE, u, v, ic, KOYU, 0.10f);
				// Points inside the needle within 0.12 of the centre form a dark hub.
				return c != 0 && Math.hypot(u, v) < 0.12f ? KOYU : c;
			}
			default -> {
				return kenarli(UC, u, v, BEYAZ, KOYU, 0.18f);
			}
		}
	}

	private static int kenarli(float[][] c, float u, float v, int dolgu, int kenar, float kalinlik) {
		if (!icinde(c, u, v)) {
			return 0;
		}
		return kenaraUzaklik(c, u, v) < kalinlik ? kenar : dolgu;
	}

	/** Ray casting: noktanın çokgenin içinde olup olmadığı. */
	private static boolean icinde(float[][] c, float u, float v) {
		boolean ic = false;
		for (int i = 0, j = c.length - 1; i < c.length; j = i++) {
			// The first condition skips horizontal edges, so the division never has a zero
			// denominator.
			if ((c[i][1] > v) != (c[j][1] > v) && u < (c[j][0] - c[i][0]) * (v - c[i][1]) / (c[j][1] - c[i][1]) + c[i][0]) {
				ic = !ic;
			}
		}
		return ic;
	}

	private static float kenaraUzaklik(float[][] c, float u, float v) {
		float en = Float.MAX_VALUE;
		for (int i = 0, j = c.length - 1; i < c.length; j = i++) {
			float ax = c[j][0], ay = c[j][1], bx = c[i][0], by = c[i][1];
			float dx = bx - ax, dy = by - ay;
			// t is clamped to the segment, so the distance is measured to the nearest point on the
			// edge, not on its infinite line.
			float t = Math.clamp(((u - ax) * dx + (v - ay) * dy) / (dx * dx + dy * dy), 0, 1);
			en = Math.min(en, (float) Math.hypot(u - ax - t * dx, v - ay - t * dy));
		}
		return en;
	}
}
