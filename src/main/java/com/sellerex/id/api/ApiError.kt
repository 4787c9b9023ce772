/*
 * Exception that carries the API's error string and also uses it as its message.
 */
package com.sellerex.id.api

class ApiError(val error: String): Exception(error)
