/*
 * Marker subclass of BaseEvent with no fields; only its type matters.
 */
package com.youdao.dict.rx.event;

public class ExamDictChooseEvent extends BaseEvent {
}
