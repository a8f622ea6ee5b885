/*
 * Final screen model for a survey that binds lists of generic models to the survey content array.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;
import com.evnotra.ammoshell.model.AMScreen;

import java.util.List;

public final class ChestSurveyScreen extends AMScreen<List<AMModel>, ChestSurveyContentArray> {
}
