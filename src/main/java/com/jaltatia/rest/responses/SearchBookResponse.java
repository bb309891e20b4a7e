/*
 * List of Result entries from CatchoomServices.postPhoto, starting empty rather than null.
 */
package com.jaltatia.rest.responses;

import com.jaltatia.rest.Result;

import java.util.ArrayList;
import java.util.List;

public class SearchBookResponse {

	private List<Result> results = new ArrayList<Result>();

	public List<Result> getResults() {
		return results;
	}
}
