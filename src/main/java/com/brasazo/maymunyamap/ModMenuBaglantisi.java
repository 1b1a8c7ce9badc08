package com.brasazo.maymunyamap;

import com.brasazo.maymunyamap.arayuz.AyarEkrani;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu "ayarlar" düğmesi için giriş noktası; ayar ekranını açar.
 */
public final class ModMenuBaglantisi implements ModMenuApi {

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		// Each call of this factory builds a new settings screen with the given parent screen.
		return AyarEkrani::new;
	}
}
