/*
 * Configuration for one action: its name, an optional implementation class and up to four
 * per-method mappings, each null when that method has no child node. It overrides getName and
 * setName with its own field, which ConfigParser reads to name any method mapping the XML left
 * unnamed before copying the action's interceptors, models and defines into it.
 */
package net.quatenex.keel.config.action;

/**
 * Action配置，对应package下的action节点。
 * <p>没有get、post、put、delete子节点时，本身服务所有请求方法。</p>
 */
public class ActionMapping extends ServiceMapping {
    private String name;

    /**
     * Action实现类，为空时使用SimpleAction。
     */
    private String type;

    /**
     * Null when the action has no get node; ConfigParser skips null mappings.
     */
    private GetMapping getMapping;

    private PostMapping postMapping;

    private PutMapping putMapping;

    private DeleteMapping deleteMapping;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GetMapping getGetMapping() {
        return getMapping;
    }

    public void setGetMapping(GetMapping getMapping) {
        this.getMapping = getMapping;
    }

    public PostMapping getPostMapping() {
        return postMapping;
    }

    public void setPostMapping(PostMapping postMapping) {
        this.postMapping = postMapping;
    }

    public PutMapping getPutMapping() {
        return putMapping;
    }

    public void setPutMapping(PutMapping putMapping) {
        this.putMapping = putMapping;
    }

    public DeleteMapping getDeleteMapping() {
        return deleteMapping;
    }

    public void setDeleteMapping(DeleteMapping deleteMapping) {
        this.deleteMapping = deleteMapping;
    }
}
