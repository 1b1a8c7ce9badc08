/*
 * User settings kept as public mutable fields with their defaults. Durum fills an instance from
 * ayarlar.json with Gson and saves it back with ayarYaz, so each field name is its JSON key, and a
 * key missing from the file keeps the default set here.
 */
package com.brasazo.maymunyamap;

import java.util.ArrayList;
import java.util.List;

/**
 * Kullanıcı ayarları. Şema: {@code ayarlar.json}.
 */
public final class Ayarlar {

    public enum Goruntu { GUNDUZ, GECE, TOPOGRAFYA, BIYOM }

    /**
     * Chooses how Durum picks a height slice outside the Nether. YUZEY keeps the surface map and
     * MAGARA always uses 16-block slices of the player's Y. OTOMATIK uses a slice only when the
     * player is more than 4 blocks below the surface height of their column: Y 40 under a surface
     * of 70 gives slice 2.
     */
    public enum Katman { OTOMATIK, YUZEY, MAGARA }

    public enum Kose { SAG_UST, SOL_UST, SAG_ALT, SOL_ALT }

    public enum OkBicimi { KLASIK, DOLU, YUVARLAK, IGNE, YUZ }

    public boolean tanitildi = false;

    // Harita
    public Goruntu goruntu = Goruntu.GUNDUZ;

    /**
     * Durum compares this with the value seen on the last tick, and a change skips the 20-tick
     * delay so the slice switches at once.
     */
    public Katman katman = Katman.OTOMATIK;

    public int golge = 100;

    public int konturAraligi = 8;

    public int taramaHizi = 6;

    public int bellekBolge = 40;

    // Küçük harita
    public boolean kucukHarita = true;

    public Kose kose = Kose.SAG_UST;

    public int kucukBoyut = 120;

    public float kucukOlcek = 1.0F;

    /**
     * Dönen küçük harita — varsayılan KAPALI.
     */
    public boolean kucukDon = false;

    /**
     * Dairesel küçük harita.
     */
    public boolean kucukYuvarlak = false;

    public boolean kucukHizYakinlik = true;

    public int kucukOpaklik = 100;

    public int katmanOpaklik = 60;

    public boolean cerceve = true;

    public boolean yonHarfleri = true;

    public int kenarBosluk = 4;

    public OkBicimi okBicimi = OkBicimi.KLASIK;

    /**
     * Oyuncu işaretinin boyu, yüzde.
     */
    public int okBoyut = 100;

    // Bilgi şeridi
    public boolean bilgiKoordinat = true;

    public boolean bilgiBiyom = true;

    public boolean bilgiZaman = false;

    public boolean bilgiIsik = false;

    public boolean bilgiFps = false;

    public boolean bilgiYon = false;

    public boolean bilgiGun = false;

    public boolean bilgiHava = false;

    public boolean bilgiChunk = false;

    // Katmanlar
    public boolean arsalar = true;

    public boolean bolgeHalkalari = false;

    public boolean noktalar = true;

    public boolean noktalarDunyada = true;

    public boolean radarOyuncu = true;

    public boolean radarDusman = true;

    public boolean radarHayvan = false;

    public boolean radarKoylu = false;

    public boolean izgara = false;

    /**
     * Takım arkadaşlarını göster.
     */
    public boolean takimGoster = true;

    /**
     * Renk körü modu.
     */
    public boolean renkKorlugu = false;

    /**
     * Harita ölçeği endeksi.
     */
    public int haritaOlcekNo = 2;

    /**
     * Harita paneli açık mı.
     */
    public boolean haritaPaneli = true;

    /**
     * Gizli grupların adları.
     */
    public List<String> gizliGruplar = new ArrayList<>();

    public int olumNoktasiSayisi = 1;

    public boolean olumTakip = true;

    public boolean yatakNoktasi = true;

    public int noktaEtiketMesafe = 0;

    /**
     * Yazı ölçeği, yüzde.
     */
    public int yaziOlcek = 100;

    public boolean surumBildirimi = true;
}
