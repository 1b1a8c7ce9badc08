/*
 * Turns loaded chunks into map columns, a few per tick. ekle queues chunk keys, and isle takes up
 * to taramaHizi loaded chunks from the queue each tick and hands each one to tara. tara reads a
 * ChunkKopyasi and makes one depo.yaz call per column. Each column's top block comes either from
 * the surface height (yuzeyBul) or, when dilim is not Integer.MIN_VALUE, from the first block with
 * open space above it inside the slice range (zeminBul). The colour then passes through glass,
 * water-depth and north-neighbour shading, in that order. A chunk whose write is refused goes back
 * to the end of the queue.
 */
package com.brasazo.maymunyamap.harita;

import com.brasazo.maymunyamap.MaymunyaMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3620;
import net.minecraft.class_638;
import net.minecraft.class_6880;

/**
 * Chunk tarayıcısı: kuyruktaki chunk'ları her tikte birkaç tane olmak üzere kopyalar
 * ve sütunlarını (renk, yükseklik, su, ışık, biyom) harita deposuna yazar. Yüzeyde
 * yükseklik haritasından aşağı, dilimde dilim aralığının içinde okunur.
 */
public final class Tarayici {

    /** Camın altındaki bloğun rengine katılan cam rengi payı. */
    private static final float CAM_PAYI = 0.4f;
    /** Sütunda gösterilecek blok yok. */
    private static final int YOK = Integer.MIN_VALUE;

    /** Sıradaki chunk'lar {@link HaritaDeposu#anahtar} ile; aynı chunk iki kez girmez. */
    private final LinkedHashSet<Long> kuyruk = new LinkedHashSet<>();

    /** Chunk'ı taramaya koyar; zaten sıradaysa yeri değişmez. */
    public void ekle(class_1923 p) {
        // isle unpacks keys with k >> 32 for x and (int) k for z, so anahtar must put x in the
        // high 32 bits and z in the low 32. Adding a key that is already queued changes nothing.
        kuyruk.add(HaritaDeposu.anahtar(p.field_9181, p.field_9180));
    }

    public void temizle() {
        kuyruk.clear();
    }

    /**
     * Her tik çağrılır: sıradan en çok {@code taramaHizi} chunk tarar. Yüklü olmayan
     * chunk atılır; bölgesi yüklenmekte olan chunk sonraki tiklere geri konur.
     */
    public void isle(class_638 seviye, HaritaDeposu depo, int y, int dilim) {
        // An empty queue returns before the settings are read.
        if (seviye == null || depo == null || kuyruk.isEmpty()) return;
        // The budget is floored at 1, so a zero or negative taramaHizi still scans one chunk per
        // tick.
        int hiz = Math.max(1, MaymunyaMap.durum().ayar.taramaHizi);
        // Keys to requeue are gathered here and added only after the loop, because adding to the
        // set while its iterator runs would break the iteration.
        List<Long> geri = new ArrayList<>();
        Iterator<Long> it = kuyruk.iterator();
        int n = 0;
        while (n < hiz && it.hasNext()) {
            long k = it.next();
            // The key leaves the queue before it is scanned, so a chunk that fails returns only
            // through geri.
            it.remove();
            int cx = (int) (k >> 32), cz = (int) k;
            // A key for which method_8393 is false is dropped for good and does not count toward
            // the budget, so one tick may pass over many such keys.
            if (!seviye.method_8393(cx, cz)) continue;
            n++;
            // Only chunks that are actually scanned count toward n.
            if (!tara(seviye, seviye.method_8497(cx, cz), depo, y, dilim)) geri.add(k);
        }
        // Requeued keys land after every chunk still waiting, so a refused chunk is retried only
        // after the rest.
        kuyruk.addAll(geri);
    }

    /** Chunk'ın 256 sütununu depoya yazar; bölge henüz bellekte değilse false. */
    private static boolean tara(class_638 seviye, class_2818 c, HaritaDeposu depo, int oyuncuY, int dilim) {
        // The copy is made once, and every block, height, light and biome read below goes to it.
        ChunkKopyasi k = new ChunkKopyasi(seviye, c);
        int dunyaAlt = k.method_31607(), dunyaUst = dunyaAlt + k.method_31605() - 1;
        // Integer.MIN_VALUE as dilim selects surface mode; any other value is a slice index.
        boolean yuzey = dilim == Integer.MIN_VALUE;
        int alt = dunyaAlt, ust = dunyaUst;
        if (!yuzey) {
            // Slices are 32 blocks tall when comp_643 of the dimension type is true, otherwise 16.
            // For example, dilim 2 with 16-block slices gives 32..47, and dilim -2 gives -32..-17.
            int boy = seviye.method_8597().comp_643() ? 32 : 16;
            alt = dilim * boy;
            ust = alt + boy - 1;
        }
        // This floor keeps the look-down under glass from reading below either the slice or the
        // world bottom.
        int taban = Math.max(alt, dunyaAlt);
        class_2338.class_2339 p = new class_2338.class_2339();
        BiyomIzgarasi iz = null;
        // Heights are stored by index lz*16+lx, so a column in a later row can read its north
        // neighbour from the row before.
        short[] yuk = new short[256];
        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++) {
                int i = lz * 16 + lx, bx = k.x0 + lx, bz = k.z0 + lz;
                int y = yuzey ? yuzeyBul(k, p, bx, bz) : zeminBul(k, p, bx, bz, alt, ust);
                // A column with no visible block gets Bolge.YOK and no store write.
                if (y == YOK) { yuk[i] = Bolge.YOK; continue; }
                yuk[i] = (short) y;
                // The biome grid is built only at the first column that has a block. Its height is
                // k.yuzey(8, 8) on the surface, or the player's Y clamped into the slice. A chunk
                // with no blocks at all never builds it.
                if (iz == null)
                    iz = new BiyomIzgarasi(seviye, k.x0, k.z0, yuzey ? k.yuzey(8, 8) : Math.clamp(oyuncuY, alt, ust));

                p.method_10103(bx, y, bz);
                class_2680 s = k.method_8320(p);
                int zemin = y;
                // For glass, the colour is taken from the first block below it that is neither
                // glass nor skipped, and the glass is then mixed over that colour.
                if (Renk.cam(s)) {
                    // Camın altındaki ilk görünür blok; yoksa camın kendisi gösterilir.
                    int yy = y - 1;
                    for (; yy >= taban; yy--) {
                        p.method_10103(bx, yy, bz);
                        class_2680 a = k.method_8320(p);
                        if (!Renk.cam(a) && !Renk.atlanir(a, k, p)) break;
                    }
                    // If the loop ran below taban without finding such a block, zemin stays at the
                    // glass.
                    if (yy >= taban) zemin = yy;
                }
                p.method_10103(bx, zemin, bz);
                class_2680 zs = k.method_8320(p);
                int rgb = Renk.biyomla(Renk.harita(zs, k, p), zs, iz, lx, lz);
                boolean su = suMu(zs);
                if (su) {
                    // Counts water blocks downward from zemin, so a pond one block deep gives 1.
                    int derinlik = 1;
                    // 10 ve üstü derinlik satrancta hep en koyu kademedir.
                    while (derinlik < 10 && zemin - derinlik >= dunyaAlt) {
                        p.method_10103(bx, zemin - derinlik, bz);
                        if (!suMu(k.method_8320(p))) break;
                        derinlik++;
                    }
                    // (bx + bz) & 1 alternates between 0 and 1 on neighbouring columns, which
                    // gives the checker parity.
                    rgb = Renk.satranc(derinlik, rgb, (bx + bz) & 1);
                }
                if (zemin != y) {
                    p.method_10103(bx, y, bz);
                    rgb = Renk.karis(rgb, Renk.harita(s, k, p), CAM_PAYI);
                }
                if (!su) {
                    // Saf haritalardaki gibi kuzey komşusundan yüksekse açık, alçaksa koyu.
                    int kuzey = lz > 0 ? yuk[i - 16] : depo.yukseklik(bx, bz - 1);
                    rgb = Renk.kademe(rgb, kuzey == Bolge.YOK || kuzey == y ? 1 : (y > kuzey ? 2 : 0));
                }

                // The biome comes from the copy first; if that returns null, the level is asked at
                // the same column and height.
                class_6880<class_1959> biyom = k.biyom(lx, y, lz);
                if (biyom == null) {
                    p.method_10103(bx, y, bz);
                    biyom = seviye.method_23753(p);
                }
                // Light is read one block above the top block. A refused write stops the chunk at
                // once, and the columns already written stay written; isle then requeues the whole
                // chunk.
                if (!depo.yaz(bx, bz, rgb, su, k.blokIsigi(lx, y + 1, lz), k.gokIsigi(lx, y + 1, lz), y, Renk.biyomAdi(biyom)))
                    return false;
            }
        return true;
    }

    /** Yüzey: yükseklik haritasındaki en üst bloktan aşağı, atlanan bloklar geçilerek ilk görünür blok. */
    private static int yuzeyBul(ChunkKopyasi k, class_2338.class_2339 p, int bx, int bz) {
        int alt = k.method_31607();
        // Walks down from k.yuzey's height. A column topped only by skipped blocks yields the
        // first non-skipped block below them, or YOK if every block down to the bottom is skipped.
        for (int y = k.yuzey(bx, bz); y >= alt; y--) {
            p.method_10103(bx, y, bz);
            if (!Renk.atlanir(k.method_8320(p), k, p)) return y;
        }
        return YOK;
    }

    /** Dilim: aralığın içinde, üstü açık (atlanan blok) olan ilk görünür blok. */
    private static int zeminBul(ChunkKopyasi k, class_2338.class_2339 p, int bx, int bz, int alt, int ust) {
        int dunyaAlt = k.method_31607(), dunyaUst = dunyaAlt + k.method_31605() - 1;
        // Dünyanın tepesinin üstü boşluk sayılır.
        boolean acik = ust > dunyaUst;
        // A non-skipped block counts only after a skipped one has been seen above it inside the
        // range, so a slice that is solid all the way through returns YOK. For example, range
        // 32..47 with air at 33 and stone at 32 returns 32.
        for (int y = Math.min(ust, dunyaUst); y >= Math.max(alt, dunyaAlt); y--) {
            p.method_10103(bx, y, bz);
            if (Renk.atlanir(k.method_8320(p), k, p)) acik = true;
            else if (acik) return y;
        }
        return YOK;
    }

    /** Su renkli bloklar (su, kabarcık sütunu, yosun, deniz çimi) su sayılır. */
    private static boolean suMu(class_2680 s) {
        // Compares the block's map colour to class_3620.field_16019 by reference, so every block
        // with that map colour counts as water.
        return s.method_26204().method_26403() == class_3620.field_16019;
    }
}
