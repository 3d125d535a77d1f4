/*
 * Holds one pending save of a weighed item: entity type, line, item, net and package quantities,
 * and operator. It also carries delivery bookkeeping: status, attempt count, last error and when
 * the next attempt is due. The static create call builds a fresh record, and the setters let
 * whatever stores or processes it update any field.
 */
package com.alrito.erp.weightscale.outbox;

import java.math.BigDecimal;
import java.util.UUID;

public class PendingSave {
  private String id;
  private String requestEntityType;
  private String lineCode;
  private String itemCode;
  private BigDecimal netQty;
  private BigDecimal packageQty;
  private String operator;
  /**
   * Only objects built with the no-arg constructor keep this default of true; create always
   * overwrites it with its argument.
   */
  private boolean sentByDevice = true;
  private PendingSaveStatus status;
  /**
   * Starts at zero in create; lastError stays null until a setter records one.
   */
  private int attempts;
  private String lastError;
  private long createdAt;
  /**
   * Shares the unit of the caller's now value. Create sets it equal to createdAt, so a new record
   * is due at once rather than after a delay.
   */
  private long nextAttemptAt;

  /** Factory: new pending save with PENDING status at time now. */
  public static PendingSave create(String requestEntityType, String lineCode, String itemCode,
      BigDecimal netQty, BigDecimal packageQty, String operator, boolean sentByDevice, long now) {
    PendingSave p = new PendingSave();
    // A random UUID string, so two creates with identical data still get distinct ids.
    p.id = UUID.randomUUID().toString();
    p.requestEntityType = requestEntityType;
    p.lineCode = lineCode;
    p.itemCode = itemCode;
    p.netQty = netQty;
    p.packageQty = packageQty;
    p.operator = operator;
    p.sentByDevice = sentByDevice;
    p.status = PendingSaveStatus.PENDING;
    p.attempts = 0;
    p.createdAt = now;
    p.nextAttemptAt = now;
    return p;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getRequestEntityType() {
    return requestEntityType;
  }

  public void setRequestEntityType(String requestEntityType) {
    this.requestEntityType = requestEntityType;
  }

  public String getLineCode() {
    return lineCode;
  }

  public void setLineCode(String lineCode) {
    this.lineCode = lineCode;
  }

  public String getItemCode() {
    return itemCode;
  }

  public void setItemCode(String itemCode) {
    this.itemCode = itemCode;
  }

  public BigDecimal getNetQty() {
    return netQty;
  }

  public void setNetQty(BigDecimal netQty) {
    this.netQty = netQty;
  }

  public BigDecimal getPackageQty() {
    return packageQty;
  }

  public void setPackageQty(BigDecimal packageQty) {
    this.packageQty = packageQty;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public boolean isSentByDevice() {
    return sentByDevice;
  }

  public void setSentByDevice(boolean sentByDevice) {
    this.sentByDevice = sentByDevice;
  }

  public PendingSaveStatus getStatus() {
    return status;
  }

  public void setStatus(PendingSaveStatus status) {
    this.status = status;
  }

  public int getAttempts() {
    return attempts;
  }

  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  public String getLastError() {
    return lastError;
  }

  public void setLastError(String lastError) {
    this.lastError = lastError;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public long getNextAttemptAt() {
    return nextAttemptAt;
  }

  /**
   * Stores the value unchecked; nothing here compares it with createdAt or the current time.
   */
  public void setNextAttemptAt(long nextAttemptAt) {
    this.nextAttemptAt = nextAttemptAt;
  }
}
