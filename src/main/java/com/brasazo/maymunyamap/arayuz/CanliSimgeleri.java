package com.brasazo.maymunyamap.arayuz;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_10042;
import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_897;
import net.minecraft.class_922;

/**
 * Canlıların simgesi: modelin doku dosyasından yüz bölgesi kesilip çizilir.
 * Yüzü bilinmeyen canlılar için hiçbir şey çizilmez.
 */
public final class CanliSimgeleri {

	/** Dokudaki yüz bölgesi (u, v, w, h) ve dokunun boyutu (tw, th). */
	record Yuz(int u, int v, int w, int h, int tw, int th) {
	}

	// Doku yolu (ya da klasörü) → yüz bölgesi.
	private static final Map<String, Yuz> TABLO = new HashMap<>();

	static {
		Yuz insan64 = new Yuz(8, 8, 8, 8, 64, 64);
		Yuz insan32 = new Yuz(8, 8, 8, 8, 64, 32);
		// Table values are u, v, w, h in texture pixels, and tw by th is the size of the whole
		// texture.
		Yuz koylu = new Yuz(8, 8, 8, 10, 64, 64); // yüz bölgesi 10 piksel yüksek

		TABLO.put("zombie/", insan64);
		TABLO.put("skeleton/", insan32);
		TABLO.put("creeper/creeper", insan32);
		TABLO.put("spider/", new Yuz(40, 12, 8, 8, 64, 32));
		TABLO.put("enderman/enderman", insan32);
		TABLO.put("slime/slime", insan32);
		TABLO.put("slime/magmacube", new Yuz(8, 24, 8, 8, 64, 64));
		TABLO.put("witch/witch", new Yuz(8, 8, 8, 10, 64, 128));

		TABLO.put("villager/villager", koylu);
		TABLO.put("wandering_trader/", koylu);
		TABLO.put("illager/pillager", koylu);
		TABLO.put("illager/vindicator", koylu);
		TABLO.put("illager/evoker", koylu);
		TABLO.put("illager/illusioner", koylu);
		TABLO.put("zombie_villager/", koylu);

		TABLO.put("piglin/", new Yuz(8, 8, 10, 8, 64, 64));
		TABLO.put("cow/", new Yuz(6, 6, 8, 8, 64, 64));
		TABLO.put("pig/", new Yuz(8, 8, 8, 8, 64, 64));
		TABLO.put("sheep/sheep", new Yuz(8, 8, 6, 6, 64, 32));
		TABLO.put("chicken/", new Yuz(3, 3, 4, 6, 64, 32));
		TABLO.put("wolf/", new Yuz(4, 4, 6, 6, 64, 32));
		TABLO.put("cat/", new Yuz(5, 5, 5, 4, 64, 32));
		TABLO.put("fox/", new Yuz(7, 11, 8, 6, 48, 32));
		TABLO.put("bee/", new Yuz(10, 10, 7, 7, 64, 64));

		TABLO.put("iron_golem/iron_golem", new Yuz(8, 8, 8, 10, 128, 128));
		TABLO.put("blaze", insan32);
		TABLO.put("snow_golem", insan64);
		TABLO.put("ghast/", new Yuz(32, 32, 32, 32, 128, 64));
		TABLO.put("allay/", new Yuz(5, 5, 5, 5, 32, 32));
		TABLO.put("horse/", new Yuz(1, 17, 20, 9, 64, 64));
		TABLO.put("panda/", new Yuz(9, 15, 13, 10, 64, 64));
	}

	private static final Map<Integer, Kayit> ONBELLEK = new HashMap<>();
	private static final Kayit YOK = new Kayit(null, null, 0);

	private CanliSimgeleri() {
	}

	/** Çözülen doku ve yüz; kare başına çözülmesin diye 2 saniyede bir yenilenir. */
	private record Kayit(class_2960 doku, Yuz yuz, long an) {
	}

	/** Doku yolundan yüzü bul (üst klasöre de bakar), bilinmiyorsa null. */
	static Yuz yuz(String yol) {
		// For example, "textures/entity/wolf/wolf_baby.png" becomes "wolf/wolf", so baby textures
		// share the adult face.
		String p = yol.replace("textures/entity/", "").replace(".png", "").replace("_baby", "");
		Yuz y = TABLO.get(p);
		if (y != null) {
			return y;
		}
		// Tam eşleşme yoksa klasör öneki aranır: "wolf/wolf" → "wolf/".
		int b = p.lastIndexOf('/');
		// Only the immediate parent folder is tried. A path with no slash, such as "blaze", needs
		// an exact key.
		return b < 0 ? null : TABLO.get(p.substring(0, b + 1));
	}

	private static Kayit coz(class_1297 e) {
		try {
			class_897 r = class_310.method_1551().method_1561().method_3953(e);
			if (!(r instanceof class_922 lr)) {
				return YOK; // canlı olmayan varlıklar
			}
			// Any RuntimeException from here on yields YOK instead of escaping into rendering.
			class_2960 d = lr.method_3885((class_10042) lr.method_62425(e, 0));
			if (d == null) {
				return YOK;
			}
			Yuz y = yuz(d.method_12832());
			if (y == null) {
				return YOK; // model var ama yüzünü bilmiyoruz. Tahmin yok.
			}
			// Yavru dokusu yerine yetişkin dokusu kullanılır.
			if (d.method_12832().contains("_baby")) {
				d = class_2960.method_60655(d.method_12836(), d.method_12832().replace("_baby", ""));
			}
			return new Kayit(d, y, System.currentTimeMillis());
		} catch (RuntimeException ignored) {
			// Çizecek resim olmasa da çökmeyeceğiz.
			return YOK;
		}
	}

	/**
	 * @return çizebildiyse true. Çağıran değilse başka bir şey çizer.
	 */
	static boolean ciz(class_332 g, class_1297 e, int x, int y, int boy) {
		long simdi = System.currentTimeMillis();
		Kayit k = ONBELLEK.get(e.method_5628());
		// Failures are cached too, as YOK, so an unknown entity is resolved again at most once
		// every 2000 ms.
		if (k == null || simdi - k.an() > 2000) {
			Kayit yeni = coz(e);
			// The entry is stamped with the current time even for YOK, whose own time is 0.
			k = new Kayit(yeni.doku(), yeni.yuz(), simdi);
			// The size is checked before the put, so the map can reach 513 entries before it is
			// cleared.
			if (ONBELLEK.size() > 512) {
				// Önbellek sınırsız büyümesin diye topluca boşaltılır.
				ONBELLEK.clear();
			}
			ONBELLEK.put(e.method_5628(), k);
		}
		if (k.doku() == null) {
			return false;
		}

		// Kare olmayan yüzde uzun kenar boy'a sığdırılır, kısa kenar oranla küçülür ve ortalanır.
		Yuz f = k.yuz();
		int w = boy;
		int h = boy;
		if (f.w() > f.h()) {
			// Example: the horse face is 20×9, so at boy 16 the width is 16 and the height is
			// round(144/20) = 7, drawn 4 px lower.
			h = Math.max(1, Math.round((float) (boy * f.h()) / f.w()));
		} else if (f.h() > f.w()) {
			w = Math.max(1, Math.round((float) (boy * f.w()) / f.h()));
		}
		g.method_25302(class_10799.field_56883, k.doku(),
			x + (boy - w) / 2, y + (boy - h) / 2, f.u(), f.v(), w, h, f.w(), f.h(), f.tw(), f.th());
		return true;
	}
}
