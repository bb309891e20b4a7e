/*
 * Holds an incidence report that CDLServices.registerIncidence posts as its body. Setters with
 * English names fill differently named fields (setIdShop into idTienda, setDeviceAndVersion into
 * descDispo). nombre, apellidos and telefono have no setter, so they keep their empty-string
 * defaults.
 */
package com.jaltatia.rest.request;

public class IncidenceRequest {

	String nombre = "";
	String apellidos = "";
	String email;
	String telefono = "";

	Integer idTienda;

	String idsource;
	String timestamp;
	String descDispo;
	String signature;

	String comentario;
	String tipoIncidencia;


	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdShop(Integer idShop) {
		this.idTienda = idShop;
	}

	public void setIdSource(String idSource) {
		idsource = idSource;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setDeviceAndVersion(String deviceAndVersion) {
		descDispo = deviceAndVersion;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setComment(String comment) {
		this.comentario =comment;
	}

	public void setKindOfIncidence(String kindOfIncidence) {
		this.tipoIncidencia = kindOfIncidence;
	}
}
