/*
 * Stand-in for the third-party app-recommendation SDK's ExchangeDataService
 * (com.umeng.newxp.controller), which this project cannot have: it holds no recommendations.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {
}
