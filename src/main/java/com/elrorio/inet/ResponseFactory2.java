package com.elrorio.inet;

public interface ResponseFactory2 {

	Message create(RawResponse response, AbstractSession session);
	
}
