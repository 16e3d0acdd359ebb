/*
 * Contract for supplying an error code and a message formatted from parameters.
 */
package com.renmevan.microservice.core.error;

public interface GeneralErrorProvider {

  String getCode();
  
  String getFormattedMessage(Object... params);
}
