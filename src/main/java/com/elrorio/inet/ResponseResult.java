package com.elrorio.inet;

/**
 * The result that a {@link ResponseEvent5} carries back from its handler.
 */
public class ResponseResult {
}
