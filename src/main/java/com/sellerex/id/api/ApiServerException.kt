/*
 * Exception for a server failure that keeps a numeric status code beside its message.
 */
package com.sellerex.id.api

class ApiServerException(message: String, val statusCode: Int): Exception(message)
