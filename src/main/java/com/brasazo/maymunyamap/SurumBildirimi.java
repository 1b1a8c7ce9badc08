package com.brasazo.maymunyamap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasazo.maymunyamap.arayuz.Cizim;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_155;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;

/**
 * Sitedeki son sürümü bir kez sorar. Oyunun sürümü için daha yeni bir mod sürümü varsa
 * sohbete tıklanabilir bir bildirim yazar; yönetici derlemesinde yalnız günlüğe düşer.
 * Sürüm metnindeki "+" sonrası kıyasa katılmaz (1.21.11+ek.7 → 1.21.11).
 */
final class SurumBildirimi {

	private static final URI ADRES = URI.create(System.getProperty("maymunyamap.surum", "https://surum-sunucusu.example/api/harita/surum"));

	/** Mesaja eklenen bağlantının varacağı sayfa. */
	private static final String SAYFA = "https://surum-sunucusu.example/harita-modu";

	private static boolean soruldu;

	private SurumBildirimi() {
	}

	/** Yalnız bir kez sorar; ayar kapalıysa hiç sormaz. */
	static void denetle() {
		if (soruldu || !MaymunyaMap.durum().ayar.surumBildirimi) {
			return;
		}
		// This is set before the request goes out, so a failed or slow request is not retried for
		// the rest of the session.
		soruldu = true;

		// If the mod container is not found, the version is "0", and any listed version then
		// counts as newer.
		String benim = FabricLoader.getInstance().getModContainer("maymunyamap")
			.map(m -> m.getMetadata().getVersion().getFriendlyString())
			.orElse("0");
		// The server's JSON is looked up by this game version. Without an entry for it, nothing is
		// shown.
		String oyun = class_155.method_16673().comp_4025();

		HttpRequest istek = HttpRequest.newBuilder(ADRES)
			.timeout(Duration.ofSeconds(5))
			.header("User-Agent", "MaymunyaMap/" + benim)
			.GET()
			.build();

		// Zaman uyumsuz istek: oyun beklemez; başarısızlık sessizce yutulur.
		HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
			.sendAsync(istek, HttpResponse.BodyHandlers.ofString())
			.thenAccept(y -> {
				if (y.statusCode() != 200) {
					return;
				}
				// A body that is not an object, or an entry that is not a string, throws here. The
				// exceptionally handler below swallows it.
				JsonObject o = JsonParser.parseString(y.body()).getAsJsonObject();
				if (!o.has(oyun)) {
					return;
				}
				String son = o.get(oyun).getAsString();
				// Both versions lose their "+" suffix, so "1.21.11+ek.7" is compared as "1.21.11".
				if (!dahaYeni(son.split("\\+")[0], benim.split("\\+")[0])) {
					return;
				}
				// Yönetici derlemesinde sohbete yazılmaz, yalnız günlüğe düşer.
				if (yoneticiDerlemesi()) {
					MaymunyaMap.gunluk("Sitede yeni genel surum var: " + son + " (bu yonetici derlemesi " + benim + ")", null);
					return;
				}
				// Sohbete yazmak istemci iş parçacığında olmalı.
				class_310 mc = class_310.method_1551();
				mc.execute(() -> {
					// The reply can arrive after field_1724 has become null. In that case the
					// notice is dropped.
					if (mc.field_1724 == null) {
						return;
					}
					// Altı çizili satır: tıklanınca sayfayı açar, üzerine gelince adresi gösterir.
					class_2561 satir = Cizim.t("surum.yeni", son).method_27661()
						.method_27694(s -> s
							.method_10977(class_124.field_1065)
							.method_10958(new class_2558.class_10608(URI.create(SAYFA)))
							.method_10949(new class_2568.class_10613(class_2561.method_43470(SAYFA))));
					mc.field_1724.method_7353(satir, false);
				});
			})
			.exceptionally(h -> null); // hata sessizce yutulur
	}

	/** Yönetici sınıfı yalnız yönetici derlemesinde bulunduğundan adıyla aranır. */
	private static boolean yoneticiDerlemesi() {
		try {
			Class.forName("com.brasazo.maymunyamap.yonetici.YoneticiHaritasi");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** "1.21.11.2" vs "1.21.10.1": parçaları sayıya döküp tek tek karşılaştırır; yeni, eskiden büyükse true. */
	static boolean dahaYeni(String yeni, String eski) {
		// Missing trailing parts count as 0, so "1.21" and "1.21.0" are equal and neither is
		// newer.
		String[] yeniParca = yeni.split("[.\\-+]");
		String[] eskiParca = eski.split("[.\\-+]");
		for (int i = 0; i < Math.max(yeniParca.length, eskiParca.length); i++) {
			int yeniSayi = i < yeniParca.length ? sayi(yeniParca[i]) : 0;
			int eskiSayi = i < eskiParca.length ? sayi(eskiParca[i]) : 0;
			if (yeniSayi != eskiSayi) {
				return yeniSayi > eskiSayi;
			}
		}
		return false;
	}

	private static int sayi(String s) {
		try {
			// A part with no digits, or too many digits for an int, becomes 0. Digits are joined,
			// so "4b2" becomes 42.
			return Integer.parseInt(s.replaceAll("\\D", "")); // "rc2"→2, "alpha"→0
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
