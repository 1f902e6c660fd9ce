/*
 * Holds one series selection: five scalar values set through the constructor, plus optional
 * SerieEntity and ChildSerieEntity references set afterwards through setters. Each field carries a
 * RuntimeField annotation.
 */
package com.garbelor.greenservice.model;

import com.garbelor.greenservice.annotation.RuntimeFieldBinding;
import com.garbelor.greenservice.annotation.RuntimeFieldFlag;
import com.garbelor.greenservice.annotation.RuntimeFieldHint;
import com.garbelor.greenservice.annotation.RuntimeFieldKey;
import com.garbelor.greenservice.annotation.RuntimeFieldLabel;
import com.garbelor.greenservice.annotation.RuntimeFieldMarker;
import com.garbelor.greenservice.annotation.RuntimeFieldOption;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;

public class SerieSelection {
	@RuntimeFieldFlag
	public String key = "";
	@RuntimeFieldLabel
	public String type = "";
	@RuntimeFieldKey
	public String title = "";
	@RuntimeFieldHint
	public String extra = "";
	@RuntimeFieldBinding
	public int count = 0;
	/**
	 * serie and childSerie stay null until their setters are called.
	 */
	@RuntimeFieldOption
	public SerieEntity serie;
	@RuntimeFieldMarker
	public ChildSerieEntity childSerie;

	/**
	 * Arguments come in the order key, title, type, extra, count. This differs from the field
	 * order, so type and title are easy to swap.
	 */
	public SerieSelection(String k, String t, String tp, String e, int c) {
		this.key = k;
		this.title = t;
		this.type = tp;
		this.extra = e;
		this.count = c;
	}

	public void setChildSerie(ChildSerieEntity childSerie) {
		this.childSerie = childSerie;
	}

	public void setSerie(SerieEntity serie) {
		this.serie = serie;
	}
}
