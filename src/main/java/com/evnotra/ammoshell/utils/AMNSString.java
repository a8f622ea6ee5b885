package com.evnotra.ammoshell.utils;

import java.io.File;

/**
 * Path helpers modeled on NSString, using the platform separator.
 */
public class AMNSString {
   private static final String SEPARATOR = File.separator;

    /**
     * Создает путь из компонентов, эквивалентно "NSString pathWithComponets".
     *
     * @param components - компоненты пути
     * @return путь, составленный из компонентов
     *
     */
    public static String pathWithComponents(String[] components){
        // Starting from the separator, {"a","b"} gives "/a/b", and an empty array gives just "/".
        String path = SEPARATOR;
        for(String component: components){
            path = stringByAppendingPathComponent(path,component);
        }
        return path;
    }

    /**
     * Разбивает строку с путем на компоненты.
     *
     * @param path - путь
     * @return массив компонентов пути
     *
     */
    public static String[] pathComponents(String path){
        String[] notFilteredComponents;
        // Splitting "/" alone yields an empty array, so the root is special-cased as {"/"}.
        if(path.equals(SEPARATOR)){
            notFilteredComponents = new String[] {SEPARATOR};
        } else {
            notFilteredComponents = path.split(SEPARATOR);
        }

        // An absolute path splits with a leading empty string, which becomes "/": "/a/b" gives
        // {"/","a","b"}. split also drops trailing empties, so "a/b/" gives {"a","b"}.
        if(notFilteredComponents.length > 0 && notFilteredComponents[0].isEmpty()){
            notFilteredComponents[0] = SEPARATOR;
        }
        return notFilteredComponents;
    }

    /**
     * Удаляет последний компонент в строке-пути.
     *
     * @param path - путь
     * @return обрезанный путь.
     *
     */
    public static String stringByDeletingLastPathComponent(String path){
        //If path equal SEPARATOR then path can't be changed
        if(path.equals(SEPARATOR)){
            return path;
        //If the end of the path is the SEPARATOR, it is necessary to cut the SEPARATOR with the previous component.
        } else if(path.lastIndexOf(SEPARATOR) == (path.length() -1)){
            // Trailing separators are dropped one per call before cutting, so "/a/b/" gives "/a".
            return stringByDeletingLastPathComponent(path.substring(0, path.lastIndexOf(SEPARATOR)));
        } else {
            // A bare name has no separator, so nothing remains of it.
            if(path.lastIndexOf(SEPARATOR) < 0)
                return "";
            String newPath = path.substring(0, path.lastIndexOf(SEPARATOR));
            // Cutting "/a" leaves "", which is mapped back to the root.
            if(newPath.isEmpty())
                return SEPARATOR;
            else
                return newPath;
        }
    }

    /**
     * Возвращает последний компонент пути.
     *
     * @param path - путь
     * @return последний компонент пути.
     *
     */
    public static String lastPathComponent(String path){
        if(path.equals(SEPARATOR)){
            return path;
        } else if(path.lastIndexOf(SEPARATOR) == (path.length() -1)){
            // Trailing separators are ignored, so "a/b/" gives "b".
            return lastPathComponent(path.substring(0, path.lastIndexOf(SEPARATOR)));
        } else {
            // With no separator, lastIndexOf is -1 and the whole string is returned.
            return path.substring(path.lastIndexOf(SEPARATOR) + 1, path.length()); //Т.к. substring начинает отсчет с 0;
        }
    }

    /**
     * Добавляет компонент к пути.
     *
     * @param path - путь
     * @param component - компонент
     * @return путь, с добавленным компонентом.
     *
     */
    public static String stringByAppendingPathComponent(String path, String component){
        if(component.equals(SEPARATOR)){
            // Appending "/" alone removes one trailing separator instead of adding one: "/a/"
            // gives "/a".
            return (path.lastIndexOf(SEPARATOR) == path.length() -1) ? path.substring(0, path.length() - 1) : path; // If the end of the path is the SEPARATOR, it is stripped.
        } else {
            if(component.startsWith(SEPARATOR)){
                // Only one leading separator is removed, so "//x" is appended as "/x".
                component = component.substring(1); //Удаление первого символа
            }
            // Если в конце пути нет SEPARATOR, то его необходимо добавить
            if(path.lastIndexOf(SEPARATOR) == (path.length() -1)){
                    // An empty path also lands here (lastIndexOf -1 equals length - 1), so "" plus
                    // "a" gives "a" with no separator.
                    return path + component;
            } else {
                return path + SEPARATOR + component;
            }
        }
    }
}
