/*
 * Content array for a survey screen whose entries are survey models over lists of generic models.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContentArray;
import com.evnotra.ammoshell.model.AMModel;

import java.util.List;

public class ChestSurveyContentArray extends AMContentArray<List<AMModel>, ChestSurveyModel> {
}
